// Stand-in for the Xunlei (Thunder) engine (com.xunlei.downloadlib): one file listed in a .torrent.
package com.xunlei.downloadlib.parameter;

public class TorrentFileInfo {

    /** Position of the file in the torrent (0-based); the index addTorrentTask selects by. */
    public int mFileIndex;
    /** The file's own name. */
    public String mFileName;
    /** Size in bytes. */
    public long mFileSize;
    /** Folders between the torrent's base folder and the file, joined with "/"; "" when none. */
    public String mSubPath;
}
