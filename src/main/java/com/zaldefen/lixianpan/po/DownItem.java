package com.zaldefen.lixianpan.po;

/**
 * A download recorded by DownLoadDao (stored as JSON in the downloadinfo column).
 */
public class DownItem {
    private int pid; // _id of its row in DownLoadDao.TABLE_NAME

    public DownItem() {
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }
}
