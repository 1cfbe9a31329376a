// Stand-in for the Xunlei (Thunder) engine (com.xunlei.downloadlib): what getTorrentInfo reads from a .torrent.
package com.xunlei.downloadlib.parameter;

public class TorrentInfo {

    /** True when the torrent holds a folder of files. */
    public boolean mIsMultiFiles;
    /** The torrent's folder name (info.name) when it holds several files; "" for a single-file torrent. */
    public String mMultiFileBaseFolder;
    /** The files, in torrent order. */
    public TorrentFileInfo[] mSubFileInfo;
}
