package com.zaldefen.lixianpan.util;

import android.os.Environment;

/**
 * The app's folders on external storage, each ending in "/".
 */
public class CommUtil {
    private static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/lixianpan/";

    /** Files downloaded from the cloud (Aria). */
    public static String DOWNLOADPATH = ROOT + "download/";

    /** .torrent files a magnet resolves to. */
    public static String BTFILE = ROOT + "torrent/";

    /** Files of a torrent downloaded for preview on the phone. */
    public static String BTDOWNFILE = ROOT + "btdownload/";

    private CommUtil() {
    }
}
