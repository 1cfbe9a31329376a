// Stand-in for the app's service (Constant.JIEXISERVERURI), which can't be had here: <base>/v1/XxxServlet.do?url=
// AES(json) answers AES(json) or plain text, empty meaning failure; data in memory. Offline tasks resolve magnets
// through the Xunlei stand-in's swarm folder or fetch http links, then really copy the files at a set rate
// (download) and again to a "fast line" (sync). The SMS code is printed on the console; VIP and quota change only
// through Java calls (setVip / setLixianMoney), never over HTTP.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.xunlei.downloadlib.Swarm;
import com.xunlei.downloadlib.TorrentMeta;
import com.zaldefen.lixianpan.util.AES;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    private final int port;
    private volatile File swarmDir;
    private volatile long rate; // bytes per second, <= 0 unlimited
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private HttpServer http;
    private ExecutorService pool;
    private File workDir;
    private int pids;
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final List<Item> items = new ArrayList<>();
    private final Map<String, Task> tasks = new HashMap<>();
    private final List<Map<String, Object>> notices = new ArrayList<>();
    private final Map<String, List<byte[]>> pictures = new HashMap<>();
    private final List<String> feedbacks = new ArrayList<>();

    static class Req {
        String phonenum, code, uid, title, content, url, name, objectid, gid, fid;
        int pid;
        long totalsize, size;
        boolean isnew;
    }

    static class User {
        String phonenum;
        int vip, lixianmoney;

        User(String phonenum) { this.phonenum = phonenum; }
    }

    static class Item {
        String objectid = UUID.randomUUID().toString(), title, content, magcode;
        int pid, type, status;
        long time = System.currentTimeMillis() / 1000, size;
        transient String uid;
        transient Task task;
    }

    static class TFile {
        String name, length, path, serverurl;
        int progress;
        transient File src;
        transient volatile long copied;
    }

    static class Task {
        String gid = UUID.randomUUID().toString(), hash, title, status = "active", resync = "";
        int progress;
        long totalLength;
        boolean islarge;
        List<TFile> files = new ArrayList<>();
        transient String uid, url;
        transient File dir;
        transient volatile boolean cancelled;
    }

    /** @param swarmDir null: the Xunlei stand-in's (Swarm.folder()); @param bytesPerSecond copy rate, <= 0 unlimited */
    public StubServer(int port, File swarmDir, long bytesPerSecond) {
        this.port = port;
        this.swarmDir = swarmDir;
        rate = bytesPerSecond;
    }

    public void start() throws IOException {
        workDir = Files.createTempDirectory("stubserver").toFile();
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r); t.setDaemon(true); return t; });
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public int getPort() { return http.getAddress().getPort(); }
    public String getUrl() { return "http://127.0.0.1:" + getPort(); }
    public void setRate(long bytesPerSecond) { rate = bytesPerSecond; }
    public void setSwarmDir(File dir) { swarmDir = dir; }

    // test-side calls, never reachable over HTTP
    public synchronized void setVip(String phonenum, int vip) { user(phonenum).vip = vip; }
    public synchronized void setLixianMoney(String phonenum, int n) { user(phonenum).lixianmoney = n; }
    public synchronized int getVip(String phonenum) { return users.getOrDefault(phonenum, new User(phonenum)).vip; }
    public synchronized int getLixianMoney(String phonenum) { return users.getOrDefault(phonenum, new User(phonenum)).lixianmoney; }
    public synchronized String smsCode(String phonenum) { return smsCodes.get(phonenum); }
    public synchronized void clearNotices() { notices.clear(); }
    public synchronized List<String> feedbacks() { return new ArrayList<>(feedbacks); }
    public synchronized List<byte[]> pictures(String uid) { return new ArrayList<>(pictures.getOrDefault(uid, List.of())); }

    public synchronized void addNotice(String title, String content) {
        notices.add(Map.of("title", title, "content", content, "time", System.currentTimeMillis() / 1000));
    }

    /** uid's whole cloud list, newest first, as GetYunPanListServlet's JSON (not encrypted). */
    public synchronized String itemsJson(String uid) { return gson.toJson(mine(uid)); }

    /** Waits until task gid is synced (true), or has failed or time runs out (false). */
    public boolean awaitSynced(String gid, long timeoutMillis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + timeoutMillis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            synchronized (this) {
                Task t = tasks.get(gid);
                if (t == null || t.status.equals("error")) return false;
                if (t.resync.equals("syncsuccess")) return true;
            }
        }
        return false;
    }

    private void handle(HttpExchange ex) {
        try {
            String[] s = ex.getRequestURI().getPath().split("/");
            String q = ex.getRequestURI().getRawQuery(), name = s[s.length - 1].replace(".do", "");
            if (s[1].equals("raw") || s[1].equals("file")) {
                serve(ex, s);
                return;
            }
            String p = q == null ? null : q.substring(q.indexOf('=') + 1);
            byte[] b = (name.equals("AddNewTaskServlet") ? addTask(gson.fromJson(AES.decode(p), Req.class))
                    : answer(name, p, ex.getRequestBody().readAllBytes())).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(HttpURLConnection.HTTP_OK, b.length);
            ex.getResponseBody().write(b);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    private synchronized String answer(String name, String p, byte[] body) {
        if (name.equals("DeleteFileServlet")) return delete(p);
        if (name.equals("GetAddressServlet")) return fileUrl(AES.decode(p));
        Req r = gson.fromJson(AES.decode(p), Req.class);
        switch (name) {
            case "SendSmsServlet":
                String code = String.format("%06d", ThreadLocalRandom.current().nextInt(1000000));
                smsCodes.put(r.phonenum, code);
                System.out.println("SMS code for " + r.phonenum + ": " + code);
                return "success";
            case "LoginwithSmsServlet": return smsCodes.remove(r.phonenum, r.code) ? aes(user(r.phonenum)) : "";
            case "GetUserServlet": return users.containsKey(r.phonenum) ? aes(users.get(r.phonenum)) : "";
            case "GetYunPanListServlet": return page(r, 0);
            case "GetLiXianFailServlet": return page(r, 1);
            case "GetLiXianSuccessServlet": return page(r, 2);
            case "AddDiaryServlet": return add(r, 2);
            case "AddWebLableServlet": return add(r, 3);
            case "AddFolderServlet": return add(r, 4);
            case "FastReviewUploadServlet":
                Item i = find(r.uid, r.url);
                if (i == null) {
                    i = item(r.uid, 1, null);
                    i.magcode = r.url;
                    i.status = 1;
                }
                i.title = r.name;
                i.size = r.totalsize;
                return "success";
            case "UpdateTitleServlet":
                for (Item x : items) if (x.objectid.equals(r.objectid)) { x.title = r.title; x.size = r.size; return "success"; }
                return "";
            case "UploadPicServlet":
                pictures.computeIfAbsent(r.uid, k -> new ArrayList<>()).add(Base64.getUrlDecoder().decode(body));
                return "success";
            case "FeedbackServlet":
                feedbacks.add(r.content);
                return "success";
            case "GetNoticeServlet": return aes(notices);
            case "GetTaskStatusServlet":
                Task t = tasks.get(r.gid);
                return t != null && t.uid.equals(r.uid) ? status(t) : "";
            case "GetPlayUrlServlet": return fileUrl(r.fid);
            case "privacy.html": return "<html><meta charset=utf-8><h3>离线盘 隐私政策</h3><p>本服务仅保存您的手机号和您添加的内容,"
                    + "用于提供离线与同步功能,不向第三方提供。</p></html>";
            default: return "";
        }
    }

    private String aes(Object o) { return AES.encode(gson.toJson(o)); }

    private User user(String phonenum) { return users.computeIfAbsent(phonenum, User::new); }

    private Item item(String uid, int type, String title) {
        Item i = new Item();
        i.uid = uid;
        i.type = type;
        i.title = title;
        i.pid = ++pids;
        items.add(i);
        return i;
    }

    private String add(Req r, int type) {
        item(r.uid, type, r.title).content = r.content;
        return "success";
    }

    private Item find(String uid, String magcode) {
        for (Item i : items) if (i.type == 1 && i.uid.equals(uid) && magcode.equals(i.magcode)) return i;
        return null;
    }

    /** uid's items, newest first, offline items with their task's status (1 done, 2 running, 3 failed). */
    private List<Item> mine(String uid) {
        List<Item> l = new ArrayList<>();
        for (Item i : items) {
            if (!i.uid.equals(uid)) continue;
            if (i.task != null) i.status = i.task.status.equals("complete") ? 1 : i.task.status.equals("error") ? 3 : 2;
            l.add(0, i);
        }
        return l;
    }

    /** kind 0: 网盘 (all), 1: offline tasks not done, 2: offline tasks done; 10 older than pid (if > 0). */
    private String page(Req r, int kind) {
        List<Item> l = new ArrayList<>();
        for (Item i : mine(r.uid)) {
            if ((kind == 0 || i.task != null && (i.status == 1) == (kind == 2)) && (r.pid == 0 || i.pid < r.pid) && l.size() < 10) l.add(i);
        }
        return aes(l);
    }

    private String delete(String objectid) {
        for (Item i : items) {
            if (!i.objectid.equals(objectid)) continue;
            items.remove(i);
            if (i.task != null) {
                tasks.remove(i.task.gid);
                i.task.cancelled = true;
                for (File f : i.task.dir.listFiles()) f.delete();
                i.task.dir.delete();
            }
            return "success";
        }
        return "";
    }

    private String addTask(Req r) {
        Task t = new Task();
        long limit;
        synchronized (this) {
            Task old = null;
            for (Task o : tasks.values()) if (o.uid.equals(r.uid) && o.url.equals(r.url)) old = o;
            boolean none = old == null || old.status.equals("error");
            if (!r.isnew || !none) return none ? "" : status(old);
            User u = users.get(r.uid);
            if (u == null || u.vip == 0 || u.lixianmoney == 0) return "";
            if (old != null) tasks.remove(old.gid);
            limit = (u.vip >= 4 ? 10L : u.vip == 3 ? 5 : 3) << 30;
        }
        t.uid = r.uid;
        t.url = r.url;
        t.dir = new File(workDir, t.gid);
        t.dir.mkdirs();
        boolean ok;
        try {
            ok = t.url.startsWith("magnet:") ? magnet(t) : fetch(t, limit);
        } catch (Exception e) {
            ok = false;
        }
        synchronized (this) {
            if (ok && t.totalLength > limit) { // not started, not listed
                t.islarge = true;
                t.status = "waiting";
                return status(t);
            }
            for (TFile f : t.files) ok &= f.src.isFile();
            if (!ok) t.status = "error";
            tasks.put(t.gid, t);
            Item i = find(t.uid, t.url);
            if (i == null) {
                Matcher dn = Pattern.compile("^magnet:.*[?&]dn=([^&]*)").matcher(t.url);
                i = item(t.uid, 1, dn.find() ? URLDecoder.decode(dn.group(1), StandardCharsets.UTF_8) : t.title != null ? t.title : t.url);
                i.magcode = t.url;
            }
            i.task = t;
            if (t.totalLength > 0) i.size = t.totalLength;
            if (!ok) return "";
            users.get(t.uid).lixianmoney--;
        }
        pool.execute(() -> run(t));
        return status(t);
    }

    private boolean magnet(Task t) {
        File swarm = swarmDir != null ? swarmDir : Swarm.folder();
        t.hash = Swarm.btih(t.url);
        File torrent = Swarm.findTorrent(swarm, t.hash);
        if (torrent == null) return false;
        TorrentMeta m = TorrentMeta.parse(Swarm.readFile(torrent));
        t.title = m.name;
        for (TorrentMeta.Entry e : m.files) file(t, e.fileName(), e.length, m.contentFile(swarm, e));
        return true;
    }

    private boolean fetch(Task t, long limit) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(t.url).openConnection();
        if (c.getResponseCode() != HttpURLConnection.HTTP_OK) return false;
        String name = new File(c.getURL().toURI().getPath()).getName();
        t.hash = Integer.toHexString(t.url.hashCode());
        t.title = name.isEmpty() ? "index.html" : name;
        File src = new File(t.dir, "src");
        long length = c.getContentLengthLong();
        if (length <= limit) length = Files.copy(c.getInputStream(), src.toPath());
        file(t, t.title, length, src);
        return true;
    }

    private void file(Task t, String name, long length, File src) {
        TFile f = new TFile();
        f.name = name;
        f.length = String.valueOf(length);
        f.src = src;
        f.path = t.gid + "/" + t.files.size();
        f.serverurl = getUrl() + "/raw/" + f.path;
        t.files.add(f);
        t.totalLength += length;
    }

    /** The task's work: each file copied to <dir>/raw<i> at the rate (download), then to <dir>/file<i> (sync). */
    private void run(Task t) {
        try {
            for (int i = 0; i < t.files.size(); i++) copy(t, t.files.get(i).src, "raw" + i, t.files.get(i));
            synchronized (this) {
                t.status = "complete";
                t.resync = "syncing";
            }
            for (int i = 0; i < t.files.size(); i++) copy(t, new File(t.dir, "raw" + i), "file" + i, null);
            synchronized (this) { t.resync = "syncsuccess"; }
        } catch (Exception e) {
            synchronized (this) { t.status = "error"; }
        }
    }

    private void copy(Task t, File from, String to, TFile counted) throws Exception {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(new File(t.dir, to))) {
            pump(t, in, out, counted);
        }
    }

    /** Copies in to out at the rate until the end or t is deleted, counting into counted (if not null). */
    private void pump(Task t, InputStream in, OutputStream out, TFile counted) throws Exception {
        byte[] b = new byte[65536];
        while (!t.cancelled) {
            long r = rate;
            int n = in.read(b, 0, r > 0 ? (int) Math.min(b.length, r / 20 + 1) : b.length);
            if (n < 0) return;
            out.write(b, 0, n);
            if (counted != null) counted.copied += n;
            if (r > 0) {
                out.flush();
                Thread.sleep(n * 1000L / r);
            }
        }
    }

    private synchronized String status(Task t) {
        boolean done = t.status.equals("complete");
        long copied = 0, all = 0;
        for (TFile f : t.files) {
            f.progress = done ? 100 : percent(f.copied, f.src.length());
            copied += f.copied;
            all += f.src.length();
        }
        t.progress = done ? 100 : percent(copied, all);
        return aes(t);
    }

    private static int percent(long done, long all) { return all == 0 ? 0 : (int) Math.min(99, done * 100 / all); }

    /** GetAddressServlet / GetPlayUrlServlet: "gid/index" -> the URL of that file's synced copy. */
    private String fileUrl(String path) {
        Task t = tasks.get(path.split("/")[0]);
        return t != null && t.resync.equals("syncsuccess") ? getUrl() + "/file/" + path : "";
    }

    /** GET /raw/<gid>/<index> (the downloaded copy, once the task is done) or /file/<gid>/<index> (once synced). */
    private void serve(HttpExchange ex, String[] s) throws Exception {
        Task t;
        synchronized (this) {
            t = tasks.get(s[2]);
            if (t == null || !(s[1].equals("raw") ? t.status.equals("complete") : t.resync.equals("syncsuccess"))) t = null;
        }
        if (t == null) {
            ex.sendResponseHeaders(HttpURLConnection.HTTP_NOT_FOUND, -1);
            return;
        }
        File f = new File(t.dir, s[1] + s[3]);
        String range = ex.getRequestHeaders().getFirst("Range"); // Aria resumes with "bytes=<n>-"
        long start = range == null ? 0 : Long.parseLong(range.replaceAll("\\D", "")), length = f.length();
        if (range != null) ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (length - 1) + "/" + length);
        ex.sendResponseHeaders(range == null ? HttpURLConnection.HTTP_OK : HttpURLConnection.HTTP_PARTIAL, length - start);
        try (InputStream in = new FileInputStream(f)) {
            in.skip(start);
            pump(t, in, ex.getResponseBody(), null);
        }
    }
}
