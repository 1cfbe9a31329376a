// Stand-in for Aria (com.arialyy.aria) download library: the base of the generated "<Class>$$DownloadListenerProxy"
// classes. The download engine calls onTaskRunning while a task transfers (about twice a second) and
// onTaskComplete when it has finished, both on the main thread; setListener hands the proxy the registered object.
package com.arialyy.aria.core.scheduler;

public abstract class AptNormalTaskListener<TASK> {

    /** Receives the object that was passed to Aria.download(obj).register(). */
    public abstract void setListener(Object obj);

    /** A task is transferring; called periodically on the main thread. */
    public void onTaskRunning(TASK task) {
    }

    /** A task has finished successfully; called once on the main thread. */
    public void onTaskComplete(TASK task) {
    }
}
