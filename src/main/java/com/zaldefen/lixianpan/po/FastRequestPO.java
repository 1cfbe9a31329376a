/*
 * Holds the uid, the magnet url, the display name and the total size of a previewed magnet, with a
 * getter and setter for each field; totalsize is a long, so sizes over 2 GB fit.
 */
package com.zaldefen.lixianpan.po;

/**
 * Request of FastReviewUploadServlet: a magnet previewed on the phone, saved to the cloud list.
 */
public class FastRequestPO {
    private String uid;
    private String url;
    private String name;
    private long totalsize;

    public FastRequestPO() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTotalsize() {
        return totalsize;
    }

    public void setTotalsize(long totalsize) {
        this.totalsize = totalsize;
    }
}
