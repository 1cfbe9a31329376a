// Stand-in for Aria (com.arialyy.aria) download library: the handle on an existing task, load(id).
package com.arialyy.aria.core.download;

import java.io.File;

public class HttpNormalTarget {

    private final DownloadEntity entity;

    HttpNormalTarget(DownloadEntity entity) {
        this.entity = entity;
    }

    public void stop() {
        entity.stop();
    }

    /** Continues from the bytes on disk. */
    public void resume() {
        entity.start();
    }

    public void cancel(boolean removeFile) {
        entity.stop();
        DownloadReceiver.TASKS.remove(entity.getId());
        if (removeFile) new File(entity.getFilePath()).delete();
    }
}
