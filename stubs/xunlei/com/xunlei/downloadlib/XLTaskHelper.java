// Stand-in for the Xunlei (Thunder) engine (com.xunlei.downloadlib): the task helper. The swarm (see Swarm) stands in
// for the P2P network: a magnet task copies the .torrent its btih names (running for as long as no torrent in the
// swarm has that btih: no peer has it), a torrent task copies the chosen files' content, each on a thread of its own.
// Task status: 1 running, 2 done, 3 failed.
package com.xunlei.downloadlib;

import android.content.Context;

import com.xunlei.downloadlib.parameter.TorrentFileInfo;
import com.xunlei.downloadlib.parameter.TorrentInfo;
import com.xunlei.downloadlib.parameter.XLTaskInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.IntStream;

public class XLTaskHelper {

    private static final XLTaskHelper INSTANCE = new XLTaskHelper();

    private final Map<Long, XLTaskInfo> tasks = new ConcurrentHashMap<>();

    private interface Job {
        void run() throws IOException, InterruptedException;
    }

    /**
     * An empty body in this stub, unlike the real engine, whose init sets up the downloader. Tasks
     * here work without it.
     */
    public static void init(Context context) {
    }

    public static XLTaskHelper instance(Context context) {
        return INSTANCE;
    }

    /** Fetches the .torrent the magnet names into savePath + fileName. */
    public long addMagentTask(String url, String savePath, String fileName) {
        return start(() -> {
            String btih = Swarm.btih(url);
            if (btih == null) throw new FileNotFoundException("not a magnet: " + url);
            File torrent;
            while ((torrent = Swarm.findTorrent(Swarm.folder(), btih)) == null) {
                Thread.sleep(500);
            }
            copy(torrent, new File(savePath, fileName));
        });
    }

    public TorrentInfo getTorrentInfo(String torrentPath) {
        TorrentMeta meta = TorrentMeta.parse(Swarm.readFile(new File(torrentPath)));
        TorrentInfo info = new TorrentInfo();
        info.mIsMultiFiles = meta.multi;
        info.mMultiFileBaseFolder = meta.multi ? meta.name : "";
        info.mSubFileInfo = new TorrentFileInfo[meta.files.size()];
        for (TorrentMeta.Entry e : meta.files) {
            TorrentFileInfo f = info.mSubFileInfo[e.index] = new TorrentFileInfo();
            f.mFileIndex = e.index;
            f.mFileName = e.fileName();
            f.mFileSize = e.length;
            f.mSubPath = String.join("/", e.path.subList(0, e.path.size() - 1));
        }
        return info;
    }

    /** Fetches every file of the torrent but those in deselectIndexs (selectIndex always) to savePath + its path. */
    public long addTorrentTask(String torrentPath, String savePath, int[] deselectIndexs, int selectIndex) {
        TorrentMeta meta = TorrentMeta.parse(Swarm.readFile(new File(torrentPath)));
        return start(() -> {
            for (TorrentMeta.Entry e : meta.files) {
                if (e.index == selectIndex || IntStream.of(deselectIndexs).noneMatch(i -> i == e.index)) {
                    copy(meta.contentFile(Swarm.folder(), e), new File(savePath, String.join("/", e.path)));
                }
            }
        });
    }

    public XLTaskInfo getTaskInfo(long taskId) {
        return tasks.get(taskId);
    }

    private synchronized long start(Job job) {
        long id = tasks.size() + 1;
        XLTaskInfo info = new XLTaskInfo();
        info.mTaskStatus = 1;
        tasks.put(id, info);
        Thread thread = new Thread(() -> {
            try {
                job.run();
                info.mTaskStatus = 2;
            } catch (Exception e) {
                info.mTaskStatus = 3;
            }
        });
        thread.setDaemon(true);
        thread.start();
        return id;
    }

    private static void copy(File from, File to) throws IOException {
        to.getParentFile().mkdirs();
        Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
