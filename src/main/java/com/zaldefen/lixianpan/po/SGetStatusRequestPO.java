/*
 * Holds the three string fields of a task-status request (gid, hash, uid), each read and written
 * through its own getter and setter with no checks; a new instance has all three null.
 */
package com.zaldefen.lixianpan.po;

/**
 * Request of GetTaskStatusServlet.
 */
public class SGetStatusRequestPO {
    private String gid;
    private String hash;
    private String uid;

    public SGetStatusRequestPO() {
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
