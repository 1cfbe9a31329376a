/*
 * Plain data holder for one file of a previewed magnet, with a getter and setter per field. Sizes,
 * task ids and timestamps are longs, so files over 2 GB and millisecond times fit, while index and
 * type are ints. No field is checked or derived: whatever the caller sets is returned unchanged,
 * and a fresh object has 0 in every number and null in every string.
 */
package com.zaldefen.lixianpan.po;

/**
 * One video file of a magnet previewed on the phone (FastReviewActivity).
 */
public class SDMagnetItem {
    private int index; // file index in the torrent
    private String filename;
    private long filesize;
    private int type; // MediaFile type
    private String subpath;
    private String subfile;
    private String path; // local path the file is downloaded to
    private long taskid; // 0 until a task is added
    private long createtime; // milliseconds

    public SDMagnetItem() {
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public long getFilesize() {
        return filesize;
    }

    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSubpath() {
        return subpath;
    }

    public void setSubpath(String subpath) {
        this.subpath = subpath;
    }

    public String getSubfile() {
        return subfile;
    }

    public void setSubfile(String subfile) {
        this.subfile = subfile;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getTaskid() {
        return taskid;
    }

    public void setTaskid(long taskid) {
        this.taskid = taskid;
    }

    public long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }
}
