// Stand-in for Aria (com.arialyy.aria) download library: the builder for a new HTTP download,
// load(url).setFilePath(path).create().
package com.arialyy.aria.core.download;

import java.io.File;

public class HttpBuilderTarget {

    private static long nextId = 1;

    private final String url;
    private String filePath;

    HttpBuilderTarget(String url) {
        this.url = url;
    }

    public HttpBuilderTarget setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    /** Starts writing the file afresh; as in Aria, no task (-1) when another task has that file. */
    public long create() {
        for (DownloadEntity e : DownloadReceiver.TASKS.values()) {
            if (e.getFilePath().equals(filePath)) return -1;
        }
        new File(filePath).delete();
        DownloadEntity e = new DownloadEntity(nextId++, url, filePath);
        DownloadReceiver.TASKS.put(e.getId(), e);
        e.start();
        return e.getId();
    }
}
