/*
 * Carries one file of an offline task: name, path and serverurl as text, length also as text
 * rather than a number, and an int progress. Accessors pass values through unchecked, and the
 * class is Serializable so instances can be stored or passed as bytes.
 */
package com.zaldefen.lixianpan.po;

import java.io.Serializable;

/**
 * One file of an offline task (SAddUrlResponsePO.files).
 */
public class TorrentFilePO implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    /**
     * Kept as text, so a caller that needs arithmetic must parse it first; null until set.
     */
    private String length; // bytes, as a string
    private int progress; // 0-100
    private String path;
    private String serverurl;

    public TorrentFilePO() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * No range check: a value outside 0-100 is stored as given.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getServerurl() {
        return serverurl;
    }

    public void setServerurl(String serverurl) {
        this.serverurl = serverurl;
    }
}
