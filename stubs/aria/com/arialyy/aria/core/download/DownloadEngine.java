// Stand-in for Aria (com.arialyy.aria) download library: the engine behind the receiver and targets. It keeps the
// tasks in an in-process registry (ids are increasing longs, oldest first), runs one worker thread per running task
// that GETs the URL with HttpURLConnection into the file (Range from the bytes on disk when resuming), and tells the
// registered listener proxies about running tasks (about every 500 ms) and finished ones, on the main thread.
package com.arialyy.aria.core.download;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.arialyy.aria.core.scheduler.AptNormalTaskListener;
import com.arialyy.aria.core.task.DownloadTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class DownloadEngine {

    private static final String TAG = "AriaStandIn";
    private static final String PROXY_SUFFIX = "$$DownloadListenerProxy";
    private static final long RUNNING_INTERVAL_MS = 500;
    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;
    private static final int MAX_REDIRECTS = 5;

    private static final Object LOCK = new Object();
    private static final LinkedHashMap<Long, Record> TASKS = new LinkedHashMap<>();
    private static final List<Registration> LISTENERS = new ArrayList<>();
    private static long nextId = 1;

    private DownloadEngine() {
    }

    private static final class Record {
        final DownloadEntity entity;
        final DownloadTask task;
        Worker worker;

        Record(DownloadEntity entity) {
            this.entity = entity;
            this.task = new DownloadTask(entity);
        }
    }

    private static final class Registration {
        final Object owner;
        final AptNormalTaskListener<DownloadTask> proxy;

        Registration(Object owner, AptNormalTaskListener<DownloadTask> proxy) {
            this.owner = owner;
            this.proxy = proxy;
        }
    }

    // ------------------------------------------------------------------ listeners

    @SuppressWarnings("unchecked")
    static void register(Object obj) {
        if (obj == null) {
            return;
        }
        String name = obj.getClass().getName() + PROXY_SUFFIX;
        AptNormalTaskListener<DownloadTask> proxy;
        try {
            ClassLoader loader = obj.getClass().getClassLoader();
            Class<?> cls = Class.forName(name, true, loader);
            proxy = (AptNormalTaskListener<DownloadTask>) cls.getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "no listener proxy " + name + ": " + obj.getClass().getName() + " gets no callbacks");
            return;
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalStateException("cannot create " + name, e);
        }
        proxy.setListener(obj);
        synchronized (LOCK) {
            removeRegistration(obj);
            LISTENERS.add(new Registration(obj, proxy));
        }
    }

    static void unRegister(Object obj) {
        synchronized (LOCK) {
            removeRegistration(obj);
        }
    }

    private static void removeRegistration(Object obj) {
        for (Iterator<Registration> it = LISTENERS.iterator(); it.hasNext(); ) {
            if (it.next().owner == obj) {
                it.remove();
            }
        }
    }

    private static void notifyRunning(final DownloadTask task) {
        post(new Runnable() {
            @Override
            public void run() {
                for (Registration r : snapshotListeners()) {
                    r.proxy.onTaskRunning(task);
                }
            }
        });
    }

    private static void notifyComplete(final DownloadTask task) {
        post(new Runnable() {
            @Override
            public void run() {
                for (Registration r : snapshotListeners()) {
                    r.proxy.onTaskComplete(task);
                }
            }
        });
    }

    private static List<Registration> snapshotListeners() {
        synchronized (LOCK) {
            return new ArrayList<>(LISTENERS);
        }
    }

    private static void post(Runnable r) {
        Looper main = Looper.getMainLooper();
        if (main != null) {
            new Handler(main).post(r);
        } else {
            r.run(); // no Android main thread (plain JVM): call in place
        }
    }

    // ------------------------------------------------------------------ tasks

    static long create(String url, String filePath) {
        if (url == null || filePath == null || filePath.isEmpty() || !isHttpUrl(url)) {
            return -1;
        }
        File file = new File(filePath);
        if (file.isDirectory()) {
            return -1;
        }
        synchronized (LOCK) {
            // One task per file: an unfinished task already writing there is reused, any other one is replaced.
            Worker prior = null;
            for (Iterator<Record> it = TASKS.values().iterator(); it.hasNext(); ) {
                Record old = it.next();
                if (!sameFile(old.entity.getFilePath(), filePath)) {
                    continue;
                }
                if (old.worker != null && old.worker.isActive() && old.entity.url().equals(url)) {
                    return old.entity.getId();
                }
                if (old.worker != null) {
                    old.worker.halt(true);
                    prior = old.worker;
                }
                old.entity.setState(DownloadEntity.STATE_CANCEL);
                it.remove();
            }
            long id = nextId++;
            Record rec = new Record(new DownloadEntity(id, url, filePath));
            TASKS.put(id, rec);
            startWorker(rec, false, prior);
            return id;
        }
    }

    static void stop(long id) {
        synchronized (LOCK) {
            Record rec = TASKS.get(id);
            if (rec == null) {
                return;
            }
            int s = rec.entity.getState();
            if (s == DownloadEntity.STATE_COMPLETE) {
                return;
            }
            if (rec.worker != null) {
                rec.worker.halt(false);
            }
            rec.entity.setSpeed(0);
            if (s != DownloadEntity.STATE_FAIL && s != DownloadEntity.STATE_CANCEL) {
                rec.entity.setState(DownloadEntity.STATE_STOP);
            }
        }
    }

    static void resume(long id) {
        synchronized (LOCK) {
            Record rec = TASKS.get(id);
            if (rec == null || rec.entity.getState() == DownloadEntity.STATE_COMPLETE) {
                return;
            }
            if (rec.worker != null && rec.worker.isActive()) {
                return;
            }
            startWorker(rec, true, rec.worker);
        }
    }

    static void cancel(long id, boolean removeFile) {
        Record rec;
        synchronized (LOCK) {
            rec = TASKS.remove(id);
            if (rec == null) {
                return;
            }
            if (rec.worker != null) {
                rec.worker.deleteFileOnExit = removeFile;
                rec.worker.halt(true);
            }
            rec.entity.setSpeed(0);
            rec.entity.setState(DownloadEntity.STATE_CANCEL);
        }
        if (removeFile) {
            deleteQuietly(new File(rec.entity.getFilePath()));
        }
    }

    /** complete == true: finished tasks; false: all others. Null when there is none (callers check). */
    static List<DownloadEntity> list(boolean complete) {
        List<DownloadEntity> out = new ArrayList<>();
        synchronized (LOCK) {
            for (Record rec : TASKS.values()) {
                boolean done = rec.entity.getState() == DownloadEntity.STATE_COMPLETE;
                if (done == complete) {
                    out.add(rec.entity);
                }
            }
        }
        return out.isEmpty() ? null : out;
    }

    /** Caller holds LOCK. The new worker first waits for {@code previous} (if any) so one file never has two writers. */
    private static void startWorker(Record rec, boolean resume, Worker previous) {
        Worker w = new Worker(rec, resume, previous);
        rec.worker = w;
        rec.entity.setSpeed(0);
        rec.entity.setState(DownloadEntity.STATE_WAIT);
        w.thread.start();
    }

    private static boolean isHttpUrl(String url) {
        String u = url.trim().toLowerCase(java.util.Locale.ROOT);
        return u.startsWith("http://") || u.startsWith("https://");
    }

    private static boolean sameFile(String a, String b) {
        return new File(a).getAbsoluteFile().equals(new File(b).getAbsoluteFile());
    }

    private static void deleteQuietly(File f) {
        if (f.exists() && !f.delete()) {
            Log.w(TAG, "could not delete " + f);
        }
    }

    // ------------------------------------------------------------------ worker

    private static final class Worker implements Runnable {
        private static final Pattern CONTENT_RANGE = Pattern.compile("bytes\\s+(\\d+)-(\\d+)/(\\d+|\\*)");

        final Record rec;
        final boolean resume;
        private Worker previous;
        final Thread thread;
        volatile boolean halted;
        volatile boolean cancelled;
        volatile boolean deleteFileOnExit;
        volatile boolean finished;
        private volatile HttpURLConnection connection;

        Worker(Record rec, boolean resume, Worker previous) {
            this.rec = rec;
            this.resume = resume;
            this.previous = previous;
            this.thread = new Thread(this, "aria-download-" + rec.entity.getId());
            this.thread.setDaemon(true);
        }

        boolean isActive() {
            return !halted && !finished;
        }

        void halt(boolean cancel) {
            halted = true;
            if (cancel) {
                cancelled = true;
            }
            HttpURLConnection c = connection;
            if (c != null) {
                c.disconnect();
            }
            thread.interrupt();
        }

        /** Sets the entity's state only while this worker still owns the task and was not halted. */
        private boolean setStateIfOwner(int state) {
            synchronized (LOCK) {
                if (halted || rec.worker != this) {
                    return false;
                }
                rec.entity.setState(state);
                return true;
            }
        }

        @Override
        public void run() {
            try {
                if (previous != null) {
                    // never two writers on one file: wait for the old worker to let go
                    previous.thread.join(10000);
                    previous = null;
                }
                download();
            } catch (InterruptedException e) {
                // halted while waiting
            } catch (Exception e) {
                Log.w(TAG, "download " + rec.entity.url() + " failed: " + e);
                rec.entity.setSpeed(0);
                setStateIfOwner(DownloadEntity.STATE_FAIL);
            } finally {
                finished = true;
                HttpURLConnection c = connection;
                if (c != null) {
                    c.disconnect();
                }
                if (cancelled && deleteFileOnExit) {
                    deleteQuietly(new File(rec.entity.getFilePath()));
                }
            }
        }

        private void download() throws IOException {
            DownloadEntity e = rec.entity;
            if (!setStateIfOwner(DownloadEntity.STATE_PRE)) {
                return;
            }
            File file = new File(e.getFilePath());
            File parent = file.getAbsoluteFile().getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs() && !parent.isDirectory()) {
                throw new IOException("cannot create folder " + parent);
            }
            long offset = resume && file.isFile() ? file.length() : 0;
            if (offset > 0 && e.getFileSize() > 0 && offset >= e.getFileSize()) {
                // already all on disk
                e.setCurrentProgress(e.getFileSize());
                complete(e.getFileSize());
                return;
            }

            HttpURLConnection c = open(e.url(), offset);
            int code = c.getResponseCode();
            if (code == 416 && offset > 0) {
                // the range is past the end: start over from nothing
                c.disconnect();
                offset = 0;
                c = open(e.url(), 0);
                code = c.getResponseCode();
            }
            if (halted) {
                return;
            }
            boolean append;
            long total;
            if (code == HttpURLConnection.HTTP_PARTIAL && offset > 0) {
                long start = -1;
                total = -1;
                String range = c.getHeaderField("Content-Range");
                if (range != null) {
                    Matcher m = CONTENT_RANGE.matcher(range.trim());
                    if (m.matches()) {
                        start = Long.parseLong(m.group(1));
                        if (!"*".equals(m.group(3))) {
                            total = Long.parseLong(m.group(3));
                        }
                    }
                }
                if (start != offset) {
                    throw new IOException("server answered range " + range + " for offset " + offset);
                }
                if (total < 0) {
                    long len = c.getContentLengthLong();
                    total = len >= 0 ? offset + len : -1;
                }
                append = true;
            } else if (code == HttpURLConnection.HTTP_OK) {
                append = false;
                offset = 0;
                total = c.getContentLengthLong();
            } else {
                throw new IOException("HTTP " + code + " for " + e.url());
            }

            e.setFileSize(total > 0 ? total : 0);
            e.setCurrentProgress(offset);
            if (!setStateIfOwner(DownloadEntity.STATE_RUNNING)) {
                return;
            }
            notifyRunning(rec.task);

            long done = offset;
            byte[] buf = new byte[64 * 1024];
            long tickStart = System.currentTimeMillis();
            long tickBytes = 0;
            InputStream in = c.getInputStream();
            OutputStream out = new FileOutputStream(file, append);
            try {
                int n;
                while (!halted && (n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    tickBytes += n;
                    e.setCurrentProgress(done);
                    long now = System.currentTimeMillis();
                    long elapsed = now - tickStart;
                    if (elapsed >= RUNNING_INTERVAL_MS) {
                        e.setSpeed(tickBytes * 1000 / elapsed);
                        tickStart = now;
                        tickBytes = 0;
                        if (!halted) {
                            notifyRunning(rec.task);
                        }
                    }
                }
                out.flush();
            } catch (IOException io) {
                if (halted) {
                    return; // the connection was cut by stop()/cancel()
                }
                throw io;
            } finally {
                closeQuietly(out);
                closeQuietly(in);
            }
            e.setSpeed(0);
            if (halted) {
                return;
            }
            if (total > 0 && done < total) {
                throw new IOException("connection closed after " + done + " of " + total + " bytes");
            }
            complete(done);
        }

        private void complete(long size) {
            synchronized (LOCK) {
                if (halted || rec.worker != this) {
                    return;
                }
                rec.entity.setFileSize(size);
                rec.entity.setCurrentProgress(size);
                rec.entity.setSpeed(0);
                rec.entity.setCompleteTime(System.currentTimeMillis());
                rec.entity.setState(DownloadEntity.STATE_COMPLETE);
            }
            notifyComplete(rec.task);
        }

        /** Opens a GET, following redirects by hand (HttpURLConnection will not cross http/https). */
        private HttpURLConnection open(String url, long offset) throws IOException {
            URL current = new URL(url);
            for (int hop = 0; hop <= MAX_REDIRECTS; hop++) {
                HttpURLConnection c = (HttpURLConnection) current.openConnection();
                c.setInstanceFollowRedirects(false);
                c.setConnectTimeout(CONNECT_TIMEOUT_MS);
                c.setReadTimeout(READ_TIMEOUT_MS);
                c.setRequestMethod("GET");
                c.setRequestProperty("Accept-Encoding", "identity");
                if (offset > 0) {
                    c.setRequestProperty("Range", "bytes=" + offset + "-");
                }
                connection = c;
                if (halted) {
                    c.disconnect();
                    throw new IOException("halted");
                }
                int code = c.getResponseCode();
                if (code == 301 || code == 302 || code == 303 || code == 307 || code == 308) {
                    String location = c.getHeaderField("Location");
                    c.disconnect();
                    if (location == null) {
                        throw new IOException("redirect without Location from " + current);
                    }
                    current = new URL(current, location);
                    String p = current.getProtocol();
                    if (!"http".equalsIgnoreCase(p) && !"https".equalsIgnoreCase(p)) {
                        throw new IOException("redirect to unsupported " + current);
                    }
                    continue;
                }
                return c;
            }
            throw new IOException("too many redirects for " + url);
        }

        private static void closeQuietly(java.io.Closeable c) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
