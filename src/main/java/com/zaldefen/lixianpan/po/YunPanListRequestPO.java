package com.zaldefen.lixianpan.po;

/**
 * Request of GetYunPanListServlet / GetLiXianSuccessServlet / GetLiXianFailServlet (paged by pid).
 */
public class YunPanListRequestPO {
    private String uid;
    private int pid; // 0 first page, else the pid of the last item shown

    public YunPanListRequestPO() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }
}
