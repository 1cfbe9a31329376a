// Stand-in for Aria (com.arialyy.aria) download library: the record of one download task. The engine
// (DownloadEngine, same package) updates it from the worker thread; the getters are what the app's lists read.
// State numbers: -1 unknown, 0 failed, 1 complete, 2 stopped, 3 waiting, 4 running, 5 preparing, 6 pre-processed,
// 7 cancelled.
package com.arialyy.aria.core.download;

import java.io.File;
import java.util.Locale;

public class DownloadEntity {

    static final int STATE_OTHER = -1;
    static final int STATE_FAIL = 0;
    static final int STATE_COMPLETE = 1;
    static final int STATE_STOP = 2;
    static final int STATE_WAIT = 3;
    static final int STATE_RUNNING = 4;
    static final int STATE_PRE = 5;
    static final int STATE_POST_PRE = 6;
    static final int STATE_CANCEL = 7;

    private final long id;
    private final String url;
    private final String filePath;
    private volatile int state = STATE_WAIT;
    private volatile long fileSize;
    private volatile long currentProgress;
    private volatile long speed;
    private volatile long completeTime;

    DownloadEntity(long id, String url, String filePath) {
        this.id = id;
        this.url = url;
        this.filePath = filePath;
    }

    public long getId() {
        return id;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return new File(filePath).getName();
    }

    /** -1 unknown, 0 failed, 1 complete, 2 stopped, 3 waiting, 4 running, 5 preparing, 6 pre-processed, 7 cancelled. */
    public int getState() {
        return state;
    }

    /** Total size in bytes; 0 while unknown. */
    public long getFileSize() {
        return fileSize;
    }

    /** Bytes on disk so far. */
    public long getCurrentProgress() {
        return currentProgress;
    }

    /** 0-100. */
    public int getPercent() {
        if (state == STATE_COMPLETE) {
            return 100;
        }
        long total = fileSize;
        if (total <= 0) {
            return 0;
        }
        long p = currentProgress * 100 / total;
        return (int) Math.max(0, Math.min(100, p));
    }

    /** The current speed as text, e.g. "1.25 MB/s". */
    public String getConvertSpeed() {
        return formatSpeed(speed);
    }

    /** When the download finished, in milliseconds since the epoch; 0 if it has not. */
    public long getCompleteTime() {
        return completeTime;
    }

    // --- engine side ---

    String url() {
        return url;
    }

    void setState(int state) {
        this.state = state;
    }

    void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    void setCurrentProgress(long currentProgress) {
        this.currentProgress = currentProgress;
    }

    void setSpeed(long bytesPerSecond) {
        this.speed = bytesPerSecond;
    }

    void setCompleteTime(long completeTime) {
        this.completeTime = completeTime;
    }

    static String formatSpeed(long bytesPerSecond) {
        if (bytesPerSecond <= 0) {
            return "0 B/s";
        }
        String[] units = {"B/s", "KB/s", "MB/s", "GB/s"};
        double v = bytesPerSecond;
        int u = 0;
        while (v >= 1024 && u < units.length - 1) {
            v /= 1024;
            u++;
        }
        if (u == 0) {
            return bytesPerSecond + " B/s";
        }
        return String.format(Locale.US, v >= 100 ? "%.0f %s" : "%.2f %s", v, units[u]);
    }
}
