/*
 * Holds one task's state as plain fields with getters and setters: its ids gid and hash, title,
 * status, progress, file list, total size and flags. It implements Serializable, so a whole answer
 * can travel in an Intent extra or a Bundle. Serializing a non-empty files list also needs
 * TorrentFilePO to be serializable.
 */
package com.zaldefen.lixianpan.po;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of AddNewTaskServlet / GetTaskStatusServlet: the state of one offline task.
 */
public class SAddUrlResponsePO implements Serializable {
    /**
     * Fixed so that a serialized object stays readable after compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;

    private String gid;
    private String hash;
    private String title;
    private String status; // "waiting", "active", "complete", ...
    private int progress; // 0-100
    private int filetype; // 1 still fetching the metadata
    private List<TorrentFilePO> files;
    /**
     * A boxed Long starting at 0L, so getTotalLength does not return null on a fresh object unless
     * setTotalLength(null) is called.
     */
    private Long totalLength = 0L; // bytes; 0 until the metadata is known
    private boolean islarge; // true when over the user's single-task size limit
    private String resync; // "", "syncing" or "syncsuccess"

    public SAddUrlResponsePO() {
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getFiletype() {
        return filetype;
    }

    public void setFiletype(int filetype) {
        this.filetype = filetype;
    }

    public List<TorrentFilePO> getFiles() {
        return files;
    }

    public void setFiles(List<TorrentFilePO> files) {
        this.files = files;
    }

    public Long getTotalLength() {
        return totalLength;
    }

    public void setTotalLength(Long totalLength) {
        this.totalLength = totalLength;
    }

    public boolean isIslarge() {
        return islarge;
    }

    public void setIslarge(boolean islarge) {
        this.islarge = islarge;
    }

    public String getResync() {
        return resync;
    }

    public void setResync(String resync) {
        this.resync = resync;
    }
}
