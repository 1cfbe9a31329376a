// Stand-in for the Xunlei (Thunder) engine (com.xunlei.downloadlib): the task helper the app drives. There is no P2P
// network here, so the "swarm" is a folder of .torrent files and their content (see Swarm):
//  - addMagentTask resolves the magnet's btih against the swarm's torrents (by their computed info-hash) and copies
//    the matching .torrent to savePath + fileName in the background (status 3 when nothing matches);
//  - getTorrentInfo parses a .torrent (bencode);
//  - addTorrentTask copies the selected files of a torrent from the swarm to savePath + subPath + "/" + fileName,
//    in the background, with progress;
//  - getTaskInfo reports a task's status (0 waiting, 1 running, 2 done, 3 failed) and bytes.
package com.xunlei.downloadlib;

import android.content.Context;
import android.util.Log;

import com.xunlei.downloadlib.parameter.TorrentFileInfo;
import com.xunlei.downloadlib.parameter.TorrentInfo;
import com.xunlei.downloadlib.parameter.XLTaskInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class XLTaskHelper {

    private static final String TAG = "XLStandIn";

    static final int STATUS_WAITING = 0;
    static final int STATUS_RUNNING = 1;
    static final int STATUS_DONE = 2;
    static final int STATUS_FAILED = 3;

    private static volatile XLTaskHelper instance;

    private final AtomicLong nextId = new AtomicLong(1);
    private final Map<Long, Task> tasks = new ConcurrentHashMap<>();

    private static final class Task {
        volatile int status = STATUS_WAITING;
        volatile long total;
        volatile long done;
    }

    private XLTaskHelper() {
    }

    /** Sets the engine up once; later calls do nothing. */
    public static void init(Context context) {
        if (instance == null) {
            synchronized (XLTaskHelper.class) {
                if (instance == null) {
                    instance = new XLTaskHelper();
                }
            }
        }
    }

    /** The engine (set up on first use if init was not called). */
    public static XLTaskHelper instance(Context context) {
        init(context);
        return instance;
    }

    // ------------------------------------------------------------------ magnet

    /**
     * Fetches the .torrent a magnet names into {@code savePath + fileName}. Returns the task id, or -1 when the
     * magnet names no info-hash. The task fails (status 3) when no torrent in the swarm has that info-hash.
     */
    public long addMagentTask(final String url, final String savePath, final String fileName) {
        final String btih = Swarm.btih(url);
        if (btih == null || savePath == null || fileName == null || fileName.isEmpty()) {
            return -1;
        }
        final long id = nextId.getAndIncrement();
        final Task task = new Task();
        tasks.put(id, task);
        start("xl-magnet-" + id, new Runnable() {
            @Override
            public void run() {
                task.status = STATUS_RUNNING;
                try {
                    File source = Swarm.findTorrent(btih);
                    if (source == null) {
                        Log.w(TAG, "no torrent with info-hash " + btih + " in " + Swarm.folder());
                        task.status = STATUS_FAILED;
                        return;
                    }
                    File target = new File(join(savePath, fileName));
                    task.total = source.length();
                    // written aside and renamed, so the .torrent only appears once it is whole
                    File tmp = new File(target.getPath() + ".part");
                    try {
                        copy(source, tmp, task);
                        if (!tmp.renameTo(target)) {
                            task.done = 0;
                            copy(tmp, target, task);
                        }
                    } finally {
                        tmp.delete();
                    }
                    task.status = STATUS_DONE;
                } catch (Exception e) {
                    Log.w(TAG, "magnet task " + id + " failed: " + e);
                    task.status = STATUS_FAILED;
                }
            }
        });
        return id;
    }

    // ------------------------------------------------------------------ torrent

    /** What the .torrent at {@code torrentPath} holds; null when it cannot be read or is not a torrent. */
    public TorrentInfo getTorrentInfo(String torrentPath) {
        TorrentMeta meta;
        try {
            meta = TorrentMeta.parse(Swarm.readFile(new File(torrentPath)));
        } catch (IOException | IllegalArgumentException | NullPointerException e) {
            Log.w(TAG, "cannot read torrent " + torrentPath + ": " + e);
            return null;
        }
        TorrentInfo info = new TorrentInfo();
        info.mIsMultiFiles = meta.multi;
        info.mMultiFileBaseFolder = meta.multi ? meta.name : "";
        info.mSubFileInfo = new TorrentFileInfo[meta.files.size()];
        for (int i = 0; i < meta.files.size(); i++) {
            TorrentMeta.Entry e = meta.files.get(i);
            TorrentFileInfo f = new TorrentFileInfo();
            f.mFileIndex = e.index;
            f.mFileName = e.fileName();
            f.mFileSize = e.length;
            f.mSubPath = e.subPath();
            info.mSubFileInfo[i] = f;
        }
        return info;
    }

    /**
     * Downloads files of the torrent at {@code torrentPath}: every file except those in {@code deselectIndexs},
     * and always {@code selectIndex}. Each lands at {@code savePath + subPath + "/" + fileName} (subPath left out
     * when empty). Returns the task id, or -1 when the torrent cannot be read or nothing is selected.
     */
    public long addTorrentTask(String torrentPath, final String savePath, int[] deselectIndexs, int selectIndex) {
        final TorrentMeta meta;
        try {
            meta = TorrentMeta.parse(Swarm.readFile(new File(torrentPath)));
        } catch (IOException | IllegalArgumentException | NullPointerException e) {
            Log.w(TAG, "cannot read torrent " + torrentPath + ": " + e);
            return -1;
        }
        if (savePath == null) {
            return -1;
        }
        Set<Integer> skip = new HashSet<>();
        if (deselectIndexs != null) {
            for (int i : deselectIndexs) {
                skip.add(i);
            }
        }
        final List<TorrentMeta.Entry> chosen = new ArrayList<>();
        long total = 0;
        for (TorrentMeta.Entry e : meta.files) {
            if (e.index == selectIndex || !skip.contains(e.index)) {
                chosen.add(e);
                total += e.length;
            }
        }
        if (chosen.isEmpty()) {
            return -1;
        }
        final long id = nextId.getAndIncrement();
        final Task task = new Task();
        task.total = total;
        tasks.put(id, task);
        start("xl-torrent-" + id, new Runnable() {
            @Override
            public void run() {
                task.status = STATUS_RUNNING;
                try {
                    File swarm = Swarm.folder();
                    for (TorrentMeta.Entry e : chosen) {
                        File source = meta.contentFile(swarm, e);
                        if (!source.isFile() || source.length() != e.length) {
                            throw new IOException("swarm has no " + e.length + "-byte " + source);
                        }
                    }
                    for (TorrentMeta.Entry e : chosen) {
                        String sub = e.subPath();
                        String rel = sub.isEmpty() ? e.fileName() : sub + "/" + e.fileName();
                        copy(meta.contentFile(swarm, e), new File(join(savePath, rel)), task);
                    }
                    task.status = STATUS_DONE;
                } catch (Exception ex) {
                    Log.w(TAG, "torrent task " + id + " failed: " + ex);
                    task.status = STATUS_FAILED;
                }
            }
        });
        return id;
    }

    // ------------------------------------------------------------------ status

    /** A snapshot of the task; for an unknown id a failed (status 3) one. */
    public XLTaskInfo getTaskInfo(long taskId) {
        XLTaskInfo info = new XLTaskInfo();
        Task t = tasks.get(taskId);
        if (t == null) {
            info.mTaskStatus = STATUS_FAILED;
            return info;
        }
        info.mTaskStatus = t.status;
        info.mFileSize = t.total;
        info.mDownloadSize = t.done;
        return info;
    }

    // ------------------------------------------------------------------ helpers

    private static void start(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private static String join(String folder, String rel) {
        return folder.endsWith("/") || folder.endsWith(File.separator) ? folder + rel : folder + "/" + rel;
    }

    /** Copies {@code from} to {@code to} (parent folders made), adding the bytes to {@code task.done}. */
    private static void copy(File from, File to, Task task) throws IOException {
        File parent = to.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs() && !parent.isDirectory()) {
            throw new IOException("cannot create folder " + parent);
        }
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buf = new byte[256 * 1024];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    task.done += n;
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
