// Stand-in for Aria (com.arialyy.aria) download library: the handle on an existing task, load(id).
package com.arialyy.aria.core.download;

public class HttpNormalTarget {

    private final long taskId;

    HttpNormalTarget(long taskId) {
        this.taskId = taskId;
    }

    /** Pauses the transfer (state 2); what is on disk is kept for resume(). */
    public void stop() {
        DownloadEngine.stop(taskId);
    }

    /** Restarts a stopped or failed task, continuing from the bytes already on disk (HTTP Range). */
    public void resume() {
        DownloadEngine.resume(taskId);
    }

    /** Stops the task and forgets it; with removeFile the downloaded file is deleted too. */
    public void cancel(boolean removeFile) {
        DownloadEngine.cancel(taskId, removeFile);
    }
}
