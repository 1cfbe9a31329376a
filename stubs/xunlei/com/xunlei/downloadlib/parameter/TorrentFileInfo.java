// Stand-in for the Xunlei (Thunder) engine (com.xunlei.downloadlib): one file listed in a .torrent.
package com.xunlei.downloadlib.parameter;

public class TorrentFileInfo {

    public int mFileIndex;
    public String mFileName;
    public long mFileSize;
    /** Folders between the torrent's folder and the file, joined with "/". */
    public String mSubPath;
}
