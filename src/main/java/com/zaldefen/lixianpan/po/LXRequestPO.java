package com.zaldefen.lixianpan.po;

/**
 * Request of AddNewTaskServlet.
 */
public class LXRequestPO {
    private String url; // magnet or http(s) link
    private String uid;
    private boolean isnew; // true: a new task, false: open an existing one

    public LXRequestPO() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public boolean isIsnew() {
        return isnew;
    }

    public void setIsnew(boolean isnew) {
        this.isnew = isnew;
    }
}
