// Stand-in for the Xunlei (Thunder) engine (com.xunlei.downloadlib): the engine manager. Tasks write their files in
// place here, so a file's local play URL is its own file:// URI.
package com.xunlei.downloadlib;

import android.net.Uri;

import com.xunlei.downloadlib.parameter.XLTaskLocalUrl;

import java.io.File;

public class XLDownloadManager {

    public static XLDownloadManager getInstance() {
        return new XLDownloadManager();
    }

    public void getLocalUrl(String path, XLTaskLocalUrl out) {
        out.mStrUrl = Uri.fromFile(new File(path)).toString();
    }
}
