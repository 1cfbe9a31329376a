// Stand-in for Aria (com.arialyy.aria) download library: the task object handed to the listener callbacks; it wraps
// the task's DownloadEntity (the live record of the download).
package com.arialyy.aria.core.task;

import com.arialyy.aria.core.download.DownloadEntity;

public class DownloadTask {

    private final DownloadEntity entity;

    public DownloadTask(DownloadEntity entity) {
        this.entity = entity;
    }

    public DownloadEntity getEntity() {
        return entity;
    }
}
