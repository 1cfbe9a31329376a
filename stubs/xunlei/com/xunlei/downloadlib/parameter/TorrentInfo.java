// Stand-in for the Xunlei (Thunder) engine (com.xunlei.downloadlib): what getTorrentInfo reads from a .torrent.
package com.xunlei.downloadlib.parameter;

public class TorrentInfo {

    public boolean mIsMultiFiles;
    /** The torrent's folder name; "" for a single-file torrent. */
    public String mMultiFileBaseFolder;
    public TorrentFileInfo[] mSubFileInfo;
}
