package com.zaldefen.lixianpan.util;

import java.util.Locale;

public class FileUtil {
    private static final long KB = 1024;
    private static final long MB = KB * 1024;
    private static final long GB = MB * 1024;

    private FileUtil() {
    }

    /**
     * @return size in bytes for a person: "1.5 GB", "300 KB", "12 B"
     */
    public static String convertFileSize(long size) {
        if (size >= GB) {
            return String.format(Locale.US, "%.1f GB", (float) size / GB);
        } else if (size >= MB) {
            float f = (float) size / MB;
            return String.format(Locale.US, f > 100 ? "%.0f MB" : "%.1f MB", f);
        } else if (size >= KB) {
            float f = (float) size / KB;
            return String.format(Locale.US, f > 100 ? "%.0f KB" : "%.1f KB", f);
        } else {
            return String.format(Locale.US, "%d B", Math.max(size, 0));
        }
    }

    /**
     * @return the extension of a file name (what follows its last '.'), or "" when it has none
     */
    public static String getFileType(String name) {
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        if (dot < 0 || dot < slash || dot == name.length() - 1) {
            return "";
        }
        return name.substring(dot + 1);
    }
}
