// Stand-in for the Xunlei (Thunder) engine (com.xunlei.downloadlib): a snapshot of one task, as getTaskInfo returns it.
package com.xunlei.downloadlib.parameter;

public class XLTaskInfo {

    /** 0 waiting, 1 running, 2 done, 3 failed. */
    public int mTaskStatus;
    /** Bytes the task has to fetch in all (0 while unknown). */
    public long mFileSize;
    /** Bytes fetched so far. */
    public long mDownloadSize;
}
