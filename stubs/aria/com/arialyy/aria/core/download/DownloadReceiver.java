// Stand-in for Aria (com.arialyy.aria) download library: what Aria.download(obj) returns. register()/unRegister()
// attach obj's generated "<obj class>$$DownloadListenerProxy" to the engine's callbacks; load(url) starts building a
// new HTTP task, load(id) drives an existing one; the two lists read the engine's task registry.
package com.arialyy.aria.core.download;

import java.util.List;

public class DownloadReceiver {

    private final Object obj;

    public DownloadReceiver(Object obj) {
        this.obj = obj;
    }

    /** Finds and instantiates {@code <obj class>$$DownloadListenerProxy}, gives it obj, and starts its callbacks. */
    public void register() {
        DownloadEngine.register(obj);
    }

    /** Stops the callbacks to obj's listener proxy. */
    public void unRegister() {
        DownloadEngine.unRegister(obj);
    }

    /** Starts building a download of {@code url}. */
    public HttpBuilderTarget load(String url) {
        return new HttpBuilderTarget(url);
    }

    /** The existing task with this id (as returned by create() / DownloadEntity.getId()). */
    public HttpNormalTarget load(long taskId) {
        return new HttpNormalTarget(taskId);
    }

    /** Every task not finished yet (running, waiting, stopped, failed), oldest first; null when there is none. */
    public List<DownloadEntity> getAllNotCompleteTask() {
        return DownloadEngine.list(false);
    }

    /** Every finished task, oldest first; null when there is none. */
    public List<DownloadEntity> getAllCompleteTask() {
        return DownloadEngine.list(true);
    }
}
