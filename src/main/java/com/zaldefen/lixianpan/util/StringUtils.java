package com.zaldefen.lixianpan.util;

public class StringUtils {

    private StringUtils() {
    }

    /**
     * @return true when str is null, empty or only white space
     */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }
}
