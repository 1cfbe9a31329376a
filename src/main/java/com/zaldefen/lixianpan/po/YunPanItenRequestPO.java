package com.zaldefen.lixianpan.po;

/**
 * Request of GetPlayUrlServlet: one file of an offline task.
 */
public class YunPanItenRequestPO {
    private String fid;
    private String uid;

    public YunPanItenRequestPO() {
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
