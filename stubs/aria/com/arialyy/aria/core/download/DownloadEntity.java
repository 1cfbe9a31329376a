// Stand-in for Aria (com.arialyy.aria) download library: one download task. start() GETs the URL with
// HttpURLConnection into the file on a thread of its own (a Range from the bytes on disk), telling the listeners
// every 500 ms and when done; stop() makes that thread quit.
package com.arialyy.aria.core.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class DownloadEntity {

    static final int STATE_FAIL = 0;
    static final int STATE_COMPLETE = 1;
    static final int STATE_STOP = 2;
    static final int STATE_WAIT = 3;
    static final int STATE_RUNNING = 4;

    private final long id;
    private final String url;
    private final String filePath;
    private volatile int state;
    private volatile long fileSize;
    private volatile long currentProgress;
    private volatile long speed;
    private volatile long completeTime;
    /** Bumped by start() and stop(): a thread started for an older run quits. */
    private volatile int run;
    private Thread thread;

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

    public int getState() {
        return state;
    }

    public long getFileSize() {
        return fileSize;
    }

    public long getCurrentProgress() {
        return currentProgress;
    }

    public int getPercent() {
        return fileSize > 0 ? (int) (currentProgress * 100 / fileSize) : 0;
    }

    public String getConvertSpeed() {
        String[] units = {"B/s", "KB/s", "MB/s", "GB/s"};
        double v = speed;
        int u = 0;
        for (; v >= 1024 && u < 3; u++) v /= 1024;
        return u == 0 ? speed + " B/s" : String.format(Locale.US, v >= 100 ? "%.0f %s" : "%.2f %s", v, units[u]);
    }

    public long getCompleteTime() {
        return completeTime;
    }

    void start() {
        int r = ++run;
        Thread previous = thread;
        state = STATE_WAIT;
        thread = new Thread(() -> {
            try {
                if (previous != null) previous.join(); // one writer at a time
                download(r);
            } catch (Exception e) {
                if (r == run) state = STATE_FAIL;
                speed = 0;
            }
        });
        thread.start();
    }

    void stop() {
        run++;
        state = STATE_STOP;
        speed = 0;
    }

    /**
     * The whole file comes over a single connection in this stub, unlike Aria, which can split a
     * download among several threads.
     */
    private void download(int r) throws IOException {
        File file = new File(filePath);
        file.getParentFile().mkdirs();
        long offset = file.length();
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (offset > 0) c.setRequestProperty("Range", "bytes=" + offset + "-");
        int code = c.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) throw new IOException("HTTP " + code + " for " + url);
        currentProgress = code == HttpURLConnection.HTTP_PARTIAL ? offset : 0;
        fileSize = currentProgress + c.getContentLengthLong();
        if (r != run) return;
        state = STATE_RUNNING;
        DownloadReceiver.post(false);
        try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(file, code == HttpURLConnection.HTTP_PARTIAL)) {
            byte[] buf = new byte[64 * 1024];
            long tick = System.currentTimeMillis();
            long bytes = 0;
            for (int n; r == run && (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
                currentProgress += n;
                bytes += n;
                long now = System.currentTimeMillis();
                if (now - tick >= 500) {
                    speed = bytes * 1000 / (now - tick);
                    tick = now;
                    bytes = 0;
                    DownloadReceiver.post(false);
                }
            }
        }
        if (r != run) return;
        fileSize = currentProgress;
        speed = 0;
        completeTime = System.currentTimeMillis();
        state = STATE_COMPLETE;
        DownloadReceiver.post(true);
    }
}
