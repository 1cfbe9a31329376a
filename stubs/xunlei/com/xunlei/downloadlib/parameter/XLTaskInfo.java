// Stand-in for the Xunlei (Thunder) engine (com.xunlei.downloadlib): a task's state, as getTaskInfo returns it.
package com.xunlei.downloadlib.parameter;

public class XLTaskInfo {

    /** 1 running, 2 done, 3 failed. */
    public volatile int mTaskStatus;
}
