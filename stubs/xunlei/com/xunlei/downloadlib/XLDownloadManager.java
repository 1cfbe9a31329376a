// Stand-in for the Xunlei (Thunder) engine (com.xunlei.downloadlib): the engine manager. Only getLocalUrl is used:
// the real engine hands out a local proxy URL for a file it is downloading; here the file is written in place, so
// the URL is the file's own file:// URI, which players (VideoView, other apps) open directly.
package com.xunlei.downloadlib;

import android.net.Uri;

import com.xunlei.downloadlib.parameter.XLTaskLocalUrl;

import java.io.File;

public class XLDownloadManager {

    private static final XLDownloadManager INSTANCE = new XLDownloadManager();

    private XLDownloadManager() {
    }

    public static XLDownloadManager getInstance() {
        return INSTANCE;
    }

    /** Puts into {@code out.mStrUrl} the URL to play the (possibly still growing) file at {@code path}. */
    public void getLocalUrl(String path, XLTaskLocalUrl out) {
        if (out == null) {
            return;
        }
        if (path == null || path.isEmpty()) {
            out.mStrUrl = null;
            return;
        }
        out.mStrUrl = Uri.fromFile(new File(path).getAbsoluteFile()).toString();
    }
}
