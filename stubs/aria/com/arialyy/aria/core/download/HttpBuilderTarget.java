// Stand-in for Aria (com.arialyy.aria) download library: the builder for a new HTTP download,
// load(url).setFilePath(path).create().
package com.arialyy.aria.core.download;

public class HttpBuilderTarget {

    private final String url;
    private String filePath;

    HttpBuilderTarget(String url) {
        this.url = url;
    }

    /** The full path of the file to write (parent folders are created). */
    public HttpBuilderTarget setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    /** Registers the task and starts downloading in the background; the task id, or -1 if url/path are unusable. */
    public long create() {
        return DownloadEngine.create(url, filePath);
    }
}
