// Stand-in for Aria (com.arialyy.aria) download library: what Aria.download(obj) returns. It holds the process's
// tasks (oldest first) and the registered listener proxies ("<obj class>$$DownloadListenerProxy"), which it calls
// on the main thread. Used from the main thread only.
package com.arialyy.aria.core.download;

import android.os.Handler;
import android.os.Looper;

import com.arialyy.aria.core.scheduler.AptNormalTaskListener;
import com.arialyy.aria.core.task.DownloadTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DownloadReceiver {

    /**
     * Tasks live only in this in-memory map and are gone when the process ends, unlike Aria, which
     * keeps its task records in a database.
     */
    static final Map<Long, DownloadEntity> TASKS = new LinkedHashMap<>();
    private static final Map<Object, AptNormalTaskListener<DownloadTask>> LISTENERS = new HashMap<>();

    private final Object obj;

    public DownloadReceiver(Object obj) {
        this.obj = obj;
    }

    @SuppressWarnings("unchecked")
    public void register() {
        try {
            AptNormalTaskListener<DownloadTask> proxy = (AptNormalTaskListener<DownloadTask>)
                    Class.forName(obj.getClass().getName() + "$$DownloadListenerProxy").newInstance();
            proxy.setListener(obj);
            LISTENERS.put(obj, proxy);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public void unRegister() {
        LISTENERS.remove(obj);
    }

    public HttpBuilderTarget load(String url) {
        return new HttpBuilderTarget(url);
    }

    public HttpNormalTarget load(long taskId) {
        return new HttpNormalTarget(TASKS.get(taskId));
    }

    public List<DownloadEntity> getAllNotCompleteTask() {
        return list(false);
    }

    public List<DownloadEntity> getAllCompleteTask() {
        return list(true);
    }

    /** As in Aria, null when there is none. */
    private static List<DownloadEntity> list(boolean complete) {
        List<DownloadEntity> out = new ArrayList<>();
        for (DownloadEntity e : TASKS.values()) {
            if ((e.getState() == DownloadEntity.STATE_COMPLETE) == complete) out.add(e);
        }
        return out.isEmpty() ? null : out;
    }

    static void post(boolean complete) {
        // Listeners get an empty DownloadTask here, unlike Aria, whose task carries the entity.
        DownloadTask task = new DownloadTask();
        new Handler(Looper.getMainLooper()).post(() -> {
            for (AptNormalTaskListener<DownloadTask> l : LISTENERS.values()) {
                if (complete) l.onTaskComplete(task);
                else l.onTaskRunning(task);
            }
        });
    }
}
