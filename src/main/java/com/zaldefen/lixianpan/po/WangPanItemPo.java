/*
 * Serializable bean for one cloud-list entry, where type tells what kind of entry it is and status
 * tracks its progress. Getters and setters copy values straight through with no validation, and a
 * new instance has null strings and zero numbers.
 */
package com.zaldefen.lixianpan.po;

import java.io.Serializable;

/**
 * One item of the user's cloud list.
 */
public class WangPanItemPo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String objectid;
    private int pid;
    private int type; // 1 offline item, 2 diary, 3 page (bookmark)
    private String title;
    private String content;
    /**
     * Seconds, not milliseconds, the unit DateUtils.formatFriendly takes; multiply by 1000 before
     * building a java.util.Date.
     */
    private long time; // seconds since the epoch
    /**
     * A byte count held as a long, unlike TorrentFilePO.length, which is text, so it can go
     * straight to FileUtil.convertFileSize.
     */
    private long size;
    private int status; // 1 done, 2 in progress, 3 failed
    private String magcode;

    public WangPanItemPo() {
    }

    public String getObjectid() {
        return objectid;
    }

    public void setObjectid(String objectid) {
        this.objectid = objectid;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getStatus() {
        return status;
    }

    /**
     * No check against the three listed codes: any int is stored.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public String getMagcode() {
        return magcode;
    }

    public void setMagcode(String magcode) {
        this.magcode = magcode;
    }
}
