/*
 * Maps an extension to a numeric file type using a table filled once in a static block, and sorts
 * those numbers into kinds by range. Callers pass the extension to getFileTypeForMimeType, then
 * test the result with isVideoFileType or isImageFileType.
 */
package com.zaldefen.lixianpan.util;

import java.util.HashMap;
import java.util.Map;

/**
 * File types by upper-case extension, numbered as the adapters' setincon() switch on:
 * audio 1-10, video 17-30, image 31-35, playlists 41-44, documents and others 100-111; 0 unknown.
 */
public class MediaFile {
    /**
     * Written only during class initialisation and only read afterwards.
     */
    private static final Map<String, Integer> TYPES = new HashMap<>();

    static {
        add(1, "MP3");
        add(2, "M4A");
        add(3, "WAV");
        add(4, "AMR");
        add(5, "APE");
        add(6, "WMA");
        add(7, "OGG");
        add(8, "AAC");
        add(9, "MKA");
        add(10, "FLAC");
        add(17, "MP4");
        add(19, "M4V");
        add(20, "3GP");
        add(21, "3GPP");
        add(22, "WMV");
        // Numbers 11-16 and 18 get no extension; the video check still tests 17-30 as a whole
        // range.
        add(23, "FLV", "F4V");
        add(24, "ASF");
        add(25, "RMVB");
        add(26, "MKV");
        add(27, "MOV");
        add(28, "AVI");
        add(29, "RM");
        // Several containers share 30, the top of the video range, so each of them still counts as
        // video.
        add(30, "WEBM", "TS", "MPG", "MPEG", "VOB", "M2TS");
        add(31, "JPG", "JPEG");
        add(32, "GIF");
        add(33, "PNG");
        add(34, "BMP");
        add(35, "WEBP");
        add(41, "M3U");
        add(42, "PLS");
        add(43, "WPL");
        add(44, "M3U8");
        add(100, "TXT", "LOG", "SRT", "ASS");
        add(101, "HTML", "HTM");
        add(102, "PDF");
        add(103, "JAVA", "C", "CPP", "H", "PY", "JS", "XML", "JSON");
        add(104, "DOC");
        add(105, "DOCX");
        add(106, "PPT", "PPTX");
        add(107, "XLS", "XLSX");
        add(108, "ZIP", "RAR", "7Z", "GZ");
        add(109, "CHM");
        add(110, "APK");
        add(111, "EPUB");
    }

    /**
     * A later add of the same extension would overwrite the earlier type; in the table above each
     * extension appears once.
     */
    private static void add(int type, String... extensions) {
        for (String extension : extensions) {
            TYPES.put(extension, type);
        }
    }

    /**
     * Lookup is exact and case-sensitive against upper-case keys: "mp4" gives 0, so callers must
     * upper-case what FileUtil.getFileType returns; null also gives 0, since HashMap allows a null
     * key and none is stored.
     */
    public static int getFileTypeForMimeType(String extension) {
        Integer type = TYPES.get(extension);
        return type == null ? 0 : type;
    }

    public static boolean isVideoFileType(int fileType) {
        // Inclusive bounds: 17 (MP4) and 30 (WEBM, TS and others) count as video, while 31 (JPG)
        // does not.
        return fileType >= 17 && fileType <= 30;
    }

    public static boolean isImageFileType(int fileType) {
        return fileType >= 31 && fileType <= 35;
    }
}
