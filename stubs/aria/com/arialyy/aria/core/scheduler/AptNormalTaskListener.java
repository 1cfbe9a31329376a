// Stand-in for Aria (com.arialyy.aria) download library: the base of the generated "<Class>$$DownloadListenerProxy"
// classes; DownloadReceiver calls them on the main thread.
package com.arialyy.aria.core.scheduler;

public abstract class AptNormalTaskListener<TASK> {

    public abstract void setListener(Object obj);

    public void onTaskRunning(TASK task) {
    }

    public void onTaskComplete(TASK task) {
    }
}
