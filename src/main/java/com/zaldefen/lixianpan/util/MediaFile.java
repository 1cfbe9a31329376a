package com.zaldefen.lixianpan.util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * File types by extension. The numbers are the ones the adapters' setincon() switch on:
 * audio 1-10, video 17-30, image 31-35, playlists 41-44, documents and others 100-111; 0 unknown.
 */
public class MediaFile {
    // audio
    public static final int FILE_TYPE_MP3 = 1;
    public static final int FILE_TYPE_M4A = 2;
    public static final int FILE_TYPE_WAV = 3;
    public static final int FILE_TYPE_AMR = 4;
    public static final int FILE_TYPE_AWB = 5;
    public static final int FILE_TYPE_WMA = 6;
    public static final int FILE_TYPE_OGG = 7;
    public static final int FILE_TYPE_AAC = 8;
    public static final int FILE_TYPE_MKA = 9;
    public static final int FILE_TYPE_FLAC = 10;

    // video
    public static final int FILE_TYPE_MP4 = 17;
    public static final int FILE_TYPE_M4V = 19;
    public static final int FILE_TYPE_3GP = 20;
    public static final int FILE_TYPE_3GPP = 21;
    public static final int FILE_TYPE_WMV = 22;
    public static final int FILE_TYPE_FLV = 23;
    public static final int FILE_TYPE_ASF = 24;
    public static final int FILE_TYPE_RMVB = 25;
    public static final int FILE_TYPE_MKV = 26;
    public static final int FILE_TYPE_MOV = 27;
    public static final int FILE_TYPE_AVI = 28;
    public static final int FILE_TYPE_RM = 29;
    public static final int FILE_TYPE_VIDEO = 30; // other video: WEBM, TS, MPG, ...
    private static final int FIRST_VIDEO_FILE_TYPE = FILE_TYPE_MP4;
    private static final int LAST_VIDEO_FILE_TYPE = FILE_TYPE_VIDEO;

    // image
    public static final int FILE_TYPE_JPEG = 31;
    public static final int FILE_TYPE_GIF = 32;
    public static final int FILE_TYPE_PNG = 33;
    public static final int FILE_TYPE_BMP = 34;
    public static final int FILE_TYPE_WEBP = 35;
    private static final int FIRST_IMAGE_FILE_TYPE = FILE_TYPE_JPEG;
    private static final int LAST_IMAGE_FILE_TYPE = FILE_TYPE_WEBP;

    // playlist
    public static final int FILE_TYPE_M3U = 41;
    public static final int FILE_TYPE_PLS = 42;
    public static final int FILE_TYPE_WPL = 43;
    public static final int FILE_TYPE_M3U8 = 44;

    // documents and others
    public static final int FILE_TYPE_TXT = 100;
    public static final int FILE_TYPE_HTML = 101;
    public static final int FILE_TYPE_PDF = 102;
    public static final int FILE_TYPE_CODE = 103;
    public static final int FILE_TYPE_DOC = 104;
    public static final int FILE_TYPE_DOCX = 105;
    public static final int FILE_TYPE_PPT = 106;
    public static final int FILE_TYPE_PAGES = 107;
    public static final int FILE_TYPE_ZIP = 108;
    public static final int FILE_TYPE_CHM = 109;
    public static final int FILE_TYPE_APK = 110;
    public static final int FILE_TYPE_EBOOK = 111;

    private static final Map<String, Integer> TYPES = new HashMap<>();

    static {
        add(FILE_TYPE_MP3, "MP3");
        add(FILE_TYPE_M4A, "M4A");
        add(FILE_TYPE_WAV, "WAV");
        add(FILE_TYPE_AMR, "AMR");
        add(FILE_TYPE_AWB, "AWB", "APE");
        add(FILE_TYPE_WMA, "WMA");
        add(FILE_TYPE_OGG, "OGG", "OGA", "OPUS");
        add(FILE_TYPE_AAC, "AAC");
        add(FILE_TYPE_MKA, "MKA");
        add(FILE_TYPE_FLAC, "FLAC");

        add(FILE_TYPE_MP4, "MP4");
        add(FILE_TYPE_M4V, "M4V");
        add(FILE_TYPE_3GP, "3GP");
        add(FILE_TYPE_3GPP, "3GPP", "3G2", "3GPP2");
        add(FILE_TYPE_WMV, "WMV");
        add(FILE_TYPE_FLV, "FLV", "F4V");
        add(FILE_TYPE_ASF, "ASF");
        add(FILE_TYPE_RMVB, "RMVB");
        add(FILE_TYPE_MKV, "MKV");
        add(FILE_TYPE_MOV, "MOV", "QT");
        add(FILE_TYPE_AVI, "AVI", "DIVX");
        add(FILE_TYPE_RM, "RM");
        add(FILE_TYPE_VIDEO, "WEBM", "TS", "MPG", "MPEG", "VOB", "M2TS", "MTS", "OGV");

        add(FILE_TYPE_JPEG, "JPG", "JPEG");
        add(FILE_TYPE_GIF, "GIF");
        add(FILE_TYPE_PNG, "PNG");
        add(FILE_TYPE_BMP, "BMP", "WBMP");
        add(FILE_TYPE_WEBP, "WEBP");

        add(FILE_TYPE_M3U, "M3U");
        add(FILE_TYPE_PLS, "PLS");
        add(FILE_TYPE_WPL, "WPL");
        add(FILE_TYPE_M3U8, "M3U8");

        add(FILE_TYPE_TXT, "TXT", "LOG", "MD", "NFO", "INI", "CSV", "SRT", "ASS", "SSA");
        add(FILE_TYPE_HTML, "HTML", "HTM", "XHTML", "MHT", "MHTML");
        add(FILE_TYPE_PDF, "PDF");
        add(FILE_TYPE_CODE, "JAVA", "C", "CPP", "CC", "H", "HPP", "PY", "JS", "CSS", "XML", "JSON",
                "PHP", "SH", "GO", "KT", "CS", "RB", "SWIFT", "SQL", "LUA", "PL", "BAT");
        add(FILE_TYPE_DOC, "DOC", "WPS", "RTF");
        add(FILE_TYPE_DOCX, "DOCX");
        add(FILE_TYPE_PPT, "PPT", "PPTX");
        add(FILE_TYPE_PAGES, "PAGES", "XLS", "XLSX");
        add(FILE_TYPE_ZIP, "ZIP", "RAR", "7Z", "TAR", "GZ", "TGZ", "BZ2", "XZ");
        add(FILE_TYPE_CHM, "CHM");
        add(FILE_TYPE_APK, "APK");
        add(FILE_TYPE_EBOOK, "EPUB", "MOBI", "AZW3");
    }

    private MediaFile() {
    }

    private static void add(int type, String... extensions) {
        for (String extension : extensions) {
            TYPES.put(extension, type);
        }
    }

    /**
     * @param extension a file extension, upper case ("MP4")
     * @return its file type, 0 when unknown
     */
    public static int getFileTypeForMimeType(String extension) {
        if (extension == null) {
            return 0;
        }
        Integer type = TYPES.get(extension.toUpperCase(Locale.US));
        return type == null ? 0 : type;
    }

    public static boolean isVideoFileType(int fileType) {
        return fileType >= FIRST_VIDEO_FILE_TYPE && fileType <= LAST_VIDEO_FILE_TYPE;
    }

    public static boolean isImageFileType(int fileType) {
        return fileType >= FIRST_IMAGE_FILE_TYPE && fileType <= LAST_IMAGE_FILE_TYPE;
    }
}
