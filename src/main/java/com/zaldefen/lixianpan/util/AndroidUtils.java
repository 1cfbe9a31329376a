package com.zaldefen.lixianpan.util;

import android.os.Build;

/**
 * Static helpers only; the private constructor keeps it from being instantiated.
 */
public class AndroidUtils {

    private AndroidUtils() {
    }

    /**
     * @return true on Android 6.0 (API 23) and later, where dangerous permissions are asked at run time
     */
    public static boolean isMOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
