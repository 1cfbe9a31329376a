package stubserver;

// Stand-in for the 离线盘 / 私房云 service (the app's Constant.JIEXISERVERURI): the real service can't be had here.
// Requests: <base>/v1/XxxServlet.do?url=AES(json) (routed on the last path segment); answers AES(json) or plain
// text, an empty body meaning failure. Data lives in memory; offline tasks are resolved from a swarm folder
// (<INFOHASH>.torrent files beside their content, like the Xunlei stand-in) or fetched over http, then really
// copied in the background at a set rate (download), then copied again to a "fast line" folder (sync).
// Sign-in and membership are plain stand-ins: the SMS code is printed on System.out; VIP and quota are only ever
// changed by Java calls (setVip / setLixianMoney), never over HTTP.

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.xunlei.downloadlib.Swarm;
import com.xunlei.downloadlib.TorrentMeta;
import com.zaldefen.lixianpan.util.AES;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class StubServer {
    static final int PAGE = 10;

    private final int requestedPort;
    private volatile File swarmDir;
    private volatile long rate;            // bytes per second, <= 0 = unlimited
    private HttpServer http;
    private ExecutorService pool;
    private File workDir;
    private final SecureRandom random = new SecureRandom();
    private final AtomicInteger pidSeq = new AtomicInteger();
    private final AtomicInteger gidSeq = new AtomicInteger();

    // ---- state (guarded by this) ----
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, List<Item>> items = new HashMap<>();     // uid -> cloud list
    private final Map<String, Task> tasks = new HashMap<>();           // gid -> task
    private final List<JsonObject> notices = new ArrayList<>();
    private final Map<String, List<byte[]>> pictures = new HashMap<>();
    private final List<String> feedbacks = new ArrayList<>();

    static final class User { String phonenum; int vip; int lixianmoney; }

    static final class Item {
        String objectid; int pid; int type; String title; String content; long time; long size; int status;
        String magcode; String uid; Task task;
    }

    static final class TFile {
        String rel; String name; long declared; File src; long srcLen; volatile long copied;
    }

    static final class Task {
        String gid, hash, uid, url, title, dn;
        long totalLength;
        boolean islarge, failed, cancelled;
        String status = "active";
        String resync = "";
        volatile boolean downloaded;
        final List<TFile> files = new ArrayList<>();
        File dir;
        Thread worker;
        Item item;
    }

    /** @param swarmDir null = system property lixianpan.swarm; @param bytesPerSecond copy rate, <= 0 unlimited */
    public StubServer(int port, File swarmDir, long bytesPerSecond) {
        this.requestedPort = port;
        String prop = System.getProperty("lixianpan.swarm");
        this.swarmDir = swarmDir != null ? swarmDir : (prop != null && !prop.isEmpty() ? new File(prop) : null);
        this.rate = bytesPerSecond;
    }

    public synchronized void start() throws IOException {
        workDir = Files.createTempDirectory("lixianpan-stubserver").toFile();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stubserver-http"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }


    public int getPort() { return http.getAddress().getPort(); }

    public String getUrl() { return "http://127.0.0.1:" + getPort(); }

    public void setRate(long bytesPerSecond) { this.rate = bytesPerSecond; }
    public void setSwarmDir(File dir) { this.swarmDir = dir; }

    // ---- test-side calls (never reachable over HTTP) ----
    public synchronized void setVip(String phonenum, int vip) { user(phonenum, true).vip = vip; }
    public synchronized void setLixianMoney(String phonenum, int n) { user(phonenum, true).lixianmoney = n; }
    public synchronized int getVip(String phonenum) { User u = users.get(phonenum); return u == null ? 0 : u.vip; }
    public synchronized int getLixianMoney(String phonenum) { User u = users.get(phonenum); return u == null ? 0 : u.lixianmoney; }
    /** The last SMS code sent to phonenum and not used yet, or null. */
    public synchronized String smsCode(String phonenum) { return smsCodes.get(phonenum); }

    public synchronized void addNotice(String title, String content) {
        JsonObject n = new JsonObject();
        n.addProperty("id", notices.size() + 1);
        n.addProperty("title", title);
        n.addProperty("content", content);
        n.addProperty("time", System.currentTimeMillis() / 1000);
        notices.add(n);
    }

    public synchronized void clearNotices() { notices.clear(); }

    /** A notice with arbitrary fields (JSON object text). */

    public synchronized List<byte[]> pictures(String uid) {
        return new ArrayList<>(pictures.getOrDefault(uid, new ArrayList<>()));
    }

    public synchronized List<String> feedbacks() { return new ArrayList<>(feedbacks); }

    /** The whole cloud list of uid, newest first, as the GetYunPanListServlet JSON (not encrypted). */
    public synchronized String itemsJson(String uid) {
        JsonArray a = new JsonArray();
        for (Item i : sorted(uid, x -> true)) a.add(itemJson(i));
        return a.toString();
    }

    /** Waits until task gid reports resync "syncsuccess" (true) or fails / time runs out (false). */
    public boolean awaitSynced(String gid, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            synchronized (this) {
                Task t = tasks.get(gid);
                if (t == null || t.failed || "error".equals(t.status)) return false;
                if ("syncsuccess".equals(t.resync)) return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    // ---- HTTP ----
    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String[] seg = path.split("/");
            List<String> s = new ArrayList<>();
            for (String x : seg) if (!x.isEmpty()) s.add(URLDecoder.decode(x, "UTF-8"));
            String base = "http://" + (ex.getRequestHeaders().getFirst("Host") != null
                    ? ex.getRequestHeaders().getFirst("Host") : "127.0.0.1:" + getPort());
            int raw = s.indexOf("raw"), file = s.indexOf("file");
            if (raw >= 0 && s.size() >= raw + 3) { serveTaskFile(ex, s.get(raw + 1), s.get(raw + 2), false); return; }
            if (file >= 0 && s.size() >= file + 3) { serveTaskFile(ex, s.get(file + 1), s.get(file + 2), true); return; }
            String last = s.isEmpty() ? "" : s.get(s.size() - 1);
            if (last.equals("privacy.html")) { send(ex, 200, "text/html; charset=utf-8", PRIVACY.getBytes(StandardCharsets.UTF_8)); return; }
            String name = last.endsWith(".do") ? last.substring(0, last.length() - 3) : last;
            String param = queryParam(ex.getRequestURI().getRawQuery(), "url");
            byte[] body = readAll(ex.getRequestBody());
            String answer = route(name, param, body, base);
            if (answer == null) { send(ex, 404, "text/plain; charset=utf-8", new byte[0]); return; }
            send(ex, 200, "text/plain; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            try { send(ex, 200, "text/plain; charset=utf-8", new byte[0]); } catch (IOException ignored) { }
        } finally {
            ex.close();
        }
    }

    /** The answer body ("" = failure), or null for an unknown route. */
    private String route(String name, String param, byte[] body, String base) throws Exception {
        switch (name) {
            case "SendSmsServlet": return sendSms(req(param));
            case "LoginwithSmsServlet": return login(req(param));
            case "GetUserServlet": return getUser(req(param));
            case "GetYunPanListServlet": return list(req(param), 0);
            case "GetLiXianFailServlet": return list(req(param), 1);
            case "GetLiXianSuccessServlet": return list(req(param), 2);
            case "AddDiaryServlet": return addItem(req(param), 2);
            case "AddWebLableServlet": return addItem(req(param), 3);
            case "AddFolderServlet": return addItem(req(param), 4);
            case "FastReviewUploadServlet": return fastUpload(req(param));
            case "UpdateTitleServlet": return updateTitle(req(param));
            case "DeleteFileServlet": return delete(param);
            case "UploadPicServlet": return uploadPic(req(param), body);
            case "FeedbackServlet": return feedback(param);
            case "GetNoticeServlet": return notices();
            case "AddNewTaskServlet": return addTask(req(param), base);
            case "GetTaskStatusServlet": return taskStatus(req(param), base);
            case "GetAddressServlet": return address(dec(param), base);
            case "GetPlayUrlServlet": return playUrl(req(param), base);
            default: return null;
        }
    }

    // ---- sign-in ----
    private String sendSms(JsonObject r) {
        String phone = str(r, "phonenum");
        if (empty(phone)) return "";
        String code = String.format("%06d", random.nextInt(1000000));
        synchronized (this) { smsCodes.put(phone, code); }
        System.out.println("SMS code for " + phone + ": " + code);
        return "success";
    }

    private synchronized String login(JsonObject r) {
        String phone = str(r, "phonenum"), code = str(r, "code");
        if (empty(phone) || empty(code) || !code.trim().equals(smsCodes.get(phone))) return "";
        smsCodes.remove(phone);
        return AES.encode(userJson(user(phone, true)));
    }

    private synchronized String getUser(JsonObject r) {
        String phone = str(r, "phonenum");
        if (empty(phone)) phone = str(r, "uid");
        User u = phone == null ? null : users.get(phone);
        return u == null ? "" : AES.encode(userJson(u));
    }

    private User user(String phone, boolean create) {
        User u = users.get(phone);
        if (u == null && create) { u = new User(); u.phonenum = phone; users.put(phone, u); }
        return u;
    }

    private static String userJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("phonenum", u.phonenum);
        o.addProperty("vip", u.vip);
        o.addProperty("lixianmoney", u.lixianmoney);
        return o.toString();
    }

    // ---- cloud list ----
    /** kind 0 = 网盘 (everything), 1 = offline tasks not finished, 2 = offline tasks finished. */
    private synchronized String list(JsonObject r, int kind) {
        String uid = str(r, "uid");
        int pid = (int) num(r, "pid");
        JsonArray a = new JsonArray();
        for (Item i : sorted(uid, x -> kind == 0 || (x.task != null && (status(x) == 1) == (kind == 2)))) {
            if (pid > 0 && i.pid >= pid) continue;
            if (a.size() >= PAGE) break;
            a.add(itemJson(i));
        }
        return AES.encode(a.toString());
    }

    private List<Item> sorted(String uid, java.util.function.Predicate<Item> f) {
        List<Item> l = new ArrayList<>();
        for (Item i : items.getOrDefault(uid, new ArrayList<>())) if (f.test(i)) l.add(i);
        l.sort(Comparator.comparingInt((Item i) -> i.pid).reversed());
        return l;
    }

    private static int status(Item i) {
        Task t = i.task;
        if (t == null) return i.status;
        if (t.failed || "error".equals(t.status)) return 3;
        return t.downloaded ? 1 : 2;
    }

    private static JsonObject itemJson(Item i) {
        JsonObject o = new JsonObject();
        o.addProperty("objectid", i.objectid);
        o.addProperty("pid", i.pid);
        o.addProperty("type", i.type);
        o.addProperty("title", i.title);
        o.addProperty("content", i.content);
        o.addProperty("time", i.time);
        o.addProperty("size", i.size);
        o.addProperty("status", status(i));
        o.addProperty("magcode", i.magcode);
        return o;
    }

    private Item newItem(String uid, int type, String title) {
        Item i = new Item();
        i.objectid = UUID.randomUUID().toString().replace("-", "");
        i.pid = pidSeq.incrementAndGet();
        i.uid = uid;
        i.type = type;
        i.title = title;
        i.time = System.currentTimeMillis() / 1000;
        items.computeIfAbsent(uid, k -> new ArrayList<>()).add(i);
        return i;
    }

    private synchronized String addItem(JsonObject r, int type) {
        String uid = str(r, "uid");
        if (empty(uid)) return "";
        String title = first(r, "title", "name");
        String content = type == 3 ? first(r, "url", "content", "magcode") : str(r, "content");
        if (type == 2 && empty(content)) return "";
        if (type == 3 && empty(content)) return "";
        if (type == 4 && empty(title)) return "";
        Item i = newItem(uid, type, title);
        i.content = content;
        return "success";
    }

    private synchronized String fastUpload(JsonObject r) {
        String uid = str(r, "uid"), url = str(r, "url");
        if (empty(uid) || empty(url)) return "";
        Item i = findItem(uid, url);
        if (i == null) { i = newItem(uid, 1, null); i.magcode = url; i.status = 1; }
        i.title = str(r, "name");
        i.size = (long) num(r, "totalsize");
        return "success";
    }

    private Item findItem(String uid, String magcode) {
        for (Item i : items.getOrDefault(uid, new ArrayList<>())) if (i.type == 1 && magcode.equals(i.magcode)) return i;
        return null;
    }

    private Item findItem(String objectid) {
        for (List<Item> l : items.values()) for (Item i : l) if (i.objectid.equals(objectid)) return i;
        return null;
    }

    private synchronized String updateTitle(JsonObject r) {
        String id = str(r, "objectid");
        Item i = id == null ? null : findItem(id);
        if (i == null) return "";
        String title = str(r, "title");
        if (!empty(title)) i.title = title;
        long size = (long) num(r, "size");
        if (size > 0) i.size = size;
        return "success";
    }

    private String delete(String param) {
        Item i;
        synchronized (this) {
            i = param == null ? null : findItem(param);
            if (i == null) {
                String d = dec(param);
                if (d != null) {
                    if (d.startsWith("{")) d = str(JsonParser.parseString(d).getAsJsonObject(), "objectid");
                    if (d != null) i = findItem(d);
                }
            }
            if (i == null) return "";
            items.get(i.uid).remove(i);
            if (i.task != null) tasks.remove(i.task.gid);
        }
        if (i.task != null) cancel(i.task);
        return "success";
    }

    private String uploadPic(JsonObject r, byte[] body) {
        String uid = str(r, "uid");
        if (empty(uid) || body.length == 0) return "";
        String b = new String(body, StandardCharsets.ISO_8859_1).trim();
        byte[] bytes = base64(b);
        if (bytes == null && b.startsWith("{")) {           // a JSON body: its longest string value
            try {
                String best = "";
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(b).getAsJsonObject().entrySet())
                    if (e.getValue().isJsonPrimitive() && e.getValue().getAsString().length() > best.length())
                        best = e.getValue().getAsString();
                bytes = base64(best);
            } catch (Exception ignored) { }
        } else if (bytes == null && b.indexOf('=') > 0) {  // a form body: key=value
            try { bytes = base64(URLDecoder.decode(b.substring(b.indexOf('=') + 1).replace("+", "%2B"), "UTF-8")); }
            catch (Exception ignored) { }
        }
        if (bytes == null) bytes = body;                    // not base64: keep the raw bytes
        synchronized (this) { pictures.computeIfAbsent(uid, k -> new ArrayList<>()).add(bytes); }
        return "success";
    }

    private synchronized String feedback(String param) {
        String d = dec(param);
        if (empty(d)) return "";
        String text = d;
        try {
            JsonObject o = JsonParser.parseString(d).getAsJsonObject();
            String c = first(o, "content", "text", "feedback", "msg");
            if (!empty(c)) text = c;
        } catch (Exception ignored) { }
        feedbacks.add(text);
        return "success";
    }

    private synchronized String notices() {
        JsonArray a = new JsonArray();
        for (JsonObject n : notices) a.add(n);
        return AES.encode(a.toString());
    }

    // ---- offline tasks ----
    private String addTask(JsonObject r, String base) throws Exception {
        String uid = str(r, "uid"), url = str(r, "url");
        boolean isnew = r.has("isnew") && r.get("isnew").getAsBoolean();
        if (empty(uid) || empty(url)) return "";
        url = url.trim();
        Task old;
        int vip;
        synchronized (this) {
            old = null;
            for (Task t : tasks.values()) if (t.uid.equals(uid) && t.url.equals(url)) old = t;
            if (!isnew) return old == null || old.failed ? "" : AES.encode(taskAnswer(old, base).toString());
            if (old != null && !old.failed) return AES.encode(taskAnswer(old, base).toString());
            User u = users.get(uid);
            if (u == null || u.vip <= 0 || u.lixianmoney <= 0) return "";
            vip = u.vip;
        }
        Task t = new Task();
        t.gid = String.format("%016x", random.nextLong()) + gidSeq.incrementAndGet();
        t.uid = uid;
        t.url = url;
        t.dir = new File(workDir, t.gid);
        long limit = (vip >= 4 ? 10L : vip == 3 ? 5L : 3L) * 1024 * 1024 * 1024;
        boolean ok = url.toLowerCase().startsWith("magnet:") ? resolveMagnet(t, limit) : fetchHttp(t, limit);
        synchronized (this) {
            if (old != null) { tasks.remove(old.gid); t.item = old.item; }
            if (!ok) {
                t.failed = true;
                t.status = "error";
                if (t.title == null) t.title = url;
                attach(t);
                return "";
            }
            if (t.islarge) { t.status = "waiting"; deleteTree(t.dir); return AES.encode(taskAnswer(t, base).toString()); }
            User u = users.get(uid);
            if (u == null || u.lixianmoney <= 0) return "";
            u.lixianmoney--;
            attach(t);
        }
        t.worker = new Thread(() -> run(t), "stubserver-task-" + t.gid);
        t.worker.setDaemon(true);
        t.worker.start();
        synchronized (this) { return AES.encode(taskAnswer(t, base).toString()); }
    }

    /** Lists the task (and its item in the user's cloud list). */
    private void attach(Task t) {
        tasks.put(t.gid, t);
        if (t.item == null || !items.getOrDefault(t.uid, new ArrayList<>()).contains(t.item)) t.item = findItem(t.uid, t.url);
        if (t.item == null) { t.item = newItem(t.uid, 1, t.dn); t.item.magcode = t.url; }   // listed by its dn, if any
        t.item.task = t;
        if (t.item.title == null) t.item.title = t.title;   // a better title is the app's to send (UpdateTitleServlet)
        if (t.totalLength > 0) t.item.size = t.totalLength;
    }

    private boolean resolveMagnet(Task t, long limit) {
        String btih = Swarm.btih(t.url);
        t.hash = btih == null ? "" : btih;
        String dn = queryParam(t.url.substring(t.url.indexOf('?') + 1), "dn");
        if (dn != null) t.title = t.dn = dn.replace('+', ' ');
        File swarm = swarmDir;
        File found = Swarm.findTorrent(swarm, btih);
        if (found == null) return false;
        TorrentMeta tor;
        try { tor = TorrentMeta.parse(Swarm.readFile(found)); } catch (Exception e) { return false; }
        t.title = tor.name;
        t.totalLength = 0;
        for (TorrentMeta.Entry e : tor.files) t.totalLength += e.length;
        t.islarge = t.totalLength > limit;
        for (TorrentMeta.Entry e : tor.files) {
            TFile f = new TFile();
            f.rel = tor.multi ? tor.name + "/" + String.join("/", e.path) : tor.name;
            f.name = e.fileName();
            f.declared = e.length;
            f.src = tor.contentFile(swarm, e);
            if (!t.islarge && !f.src.isFile()) return false;
            f.srcLen = f.src.length();
            t.files.add(f);
        }
        return true;
    }

    private boolean fetchHttp(Task t, long limit) {
        t.hash = md5(t.url);
        try {
            URL u = new URL(t.url);
            String p = u.getPath();
            String name = URLDecoder.decode(p.substring(p.lastIndexOf('/') + 1).replace("+", "%2B"), "UTF-8");
            name = name.replace('\\', '_');
            if (name.isEmpty() || name.equals(".") || name.equals("..")) name = "index.html";
            t.title = name;
            HttpURLConnection c = (HttpURLConnection) u.openConnection();
            c.setConnectTimeout(15000);
            c.setReadTimeout(60000);
            c.setInstanceFollowRedirects(true);
            if (c.getResponseCode() / 100 != 2) return false;
            TFile f = new TFile();
            f.rel = name;
            f.name = name;
            long len = c.getContentLengthLong();
            if (len > limit) {
                c.disconnect();
                t.islarge = true;
                t.totalLength = len;
                f.declared = len;
                t.files.add(f);
                return true;
            }
            File fetch = new File(t.dir, "fetch");
            fetch.mkdirs();
            f.src = new File(fetch, name);
            try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(f.src)) {
                in.transferTo(out);
            }
            f.srcLen = f.declared = f.src.length();
            t.totalLength = f.declared;
            t.islarge = t.totalLength > limit;
            t.files.add(f);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The task's work: copy to <dir>/task at the rate (download), then to <dir>/fast (sync). */
    private void run(Task t) {
        try {
            for (TFile f : t.files) copy(t, f.src, new File(new File(t.dir, "task"), f.rel), f, true);
            synchronized (this) { t.downloaded = true; t.status = "complete"; t.resync = "syncing"; }
            for (TFile f : t.files) copy(t, new File(new File(t.dir, "task"), f.rel), new File(new File(t.dir, "fast"), f.rel), f, false);
            synchronized (this) { t.resync = "syncsuccess"; }
        } catch (Exception e) {
            synchronized (this) { if (!t.cancelled) t.status = "error"; }
        }
    }

    private void copy(Task t, File src, File dst, TFile f, boolean track) throws Exception {
        dst.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            while (true) {
                if (t.cancelled) throw new InterruptedException("cancelled");
                long r = rate;
                int chunk = r <= 0 ? 65536 : (int) Math.max(1, Math.min(65536, r / 20));
                byte[] buf = new byte[chunk];
                long t0 = System.nanoTime();
                int n = in.read(buf);
                if (n < 0) break;
                out.write(buf, 0, n);
                if (track) f.copied += n;
                if (r > 0) {
                    long wait = n * 1_000_000_000L / r - (System.nanoTime() - t0);
                    if (wait > 0) Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
                }
            }
        }
    }

    private void cancel(Task t) {
        t.cancelled = true;
        if (t.worker != null) {
            t.worker.interrupt();
            try { t.worker.join(2000); } catch (InterruptedException ignored) { }
        }
        deleteTree(t.dir);
    }

    private synchronized String taskStatus(JsonObject r, String base) {
        Task t = tasks.get(str(r, "gid"));
        String uid = str(r, "uid");
        if (t == null || (!empty(uid) && !uid.equals(t.uid))) return "";
        return AES.encode(taskAnswer(t, base).toString());
    }

    private JsonObject taskAnswer(Task t, String base) {
        JsonObject o = new JsonObject();
        o.addProperty("gid", t.gid);
        o.addProperty("hash", t.hash);
        o.addProperty("title", t.title);
        o.addProperty("status", t.status);
        long done = 0, all = 0;
        JsonArray files = new JsonArray();
        for (int i = 0; i < t.files.size(); i++) {
            TFile f = t.files.get(i);
            done += Math.min(f.copied, f.srcLen);
            all += f.srcLen;
            JsonObject fo = new JsonObject();
            fo.addProperty("name", f.name);
            fo.addProperty("length", String.valueOf(f.declared));
            fo.addProperty("progress", t.downloaded ? 100 : pct(f.copied, f.srcLen));
            fo.addProperty("path", t.gid + "/" + f.rel);
            fo.addProperty("serverurl", base + "/raw/" + t.gid + "/" + i);
            files.add(fo);
        }
        o.addProperty("progress", t.downloaded ? 100 : pct(done, all));
        o.addProperty("filetype", 0);
        o.add("files", files);
        o.addProperty("totalLength", t.totalLength);
        o.addProperty("islarge", t.islarge);
        o.addProperty("resync", t.resync);
        return o;
    }

    private static int pct(long done, long all) {
        if (all <= 0) return 0;
        return (int) Math.min(99, done * 100 / all);
    }

    /** GetAddressServlet: AES(path "gid/rel") -> plain URL of the synced file. */
    private synchronized String address(String path, String base) {
        if (empty(path)) return "";
        int slash = path.indexOf('/');
        Task t = slash < 0 ? null : tasks.get(path.substring(0, slash));
        if (t == null || !"syncsuccess".equals(t.resync)) return "";
        String rel = path.substring(slash + 1);
        for (int i = 0; i < t.files.size(); i++) if (t.files.get(i).rel.equals(rel)) return fileUrl(t, i, base);
        return "";
    }

    /** GetPlayUrlServlet {fid, uid}: fid = "gid/index", "gid:index", a gid or an item's objectid -> plain URL. */
    private synchronized String playUrl(JsonObject r, String base) {
        String fid = str(r, "fid"), uid = str(r, "uid");
        if (empty(fid)) return "";
        String gid = fid;
        int index = -1;
        int sep = Math.max(fid.lastIndexOf('/'), fid.lastIndexOf(':'));
        if (sep > 0) { gid = fid.substring(0, sep); try { index = Integer.parseInt(fid.substring(sep + 1)); } catch (NumberFormatException e) { return ""; } }
        Task t = tasks.get(gid);
        if (t == null) { Item i = findItem(fid); t = i == null ? null : i.task; }
        if (t == null || (!empty(uid) && !uid.equals(t.uid))) return "";
        if (index < 0) {         // the largest file
            for (int i = 0; i < t.files.size(); i++) if (index < 0 || t.files.get(i).srcLen > t.files.get(index).srcLen) index = i;
        }
        if (index < 0 || index >= t.files.size()) return "";
        if ("syncsuccess".equals(t.resync)) return fileUrl(t, index, base);
        TFile f = t.files.get(index);
        return f.copied >= f.srcLen && t.files.get(index).src != null && !t.islarge ? base + "/raw/" + t.gid + "/" + index : "";
    }

    private static String fileUrl(Task t, int index, String base) {
        try {
            return base + "/file/" + t.gid + "/" + index + "/"
                    + URLEncoder.encode(t.files.get(index).name, "UTF-8").replace("+", "%20");
        } catch (Exception e) { throw new RuntimeException(e); }
    }

    /** GET /raw/<gid>/<index> (the downloaded copy) or /file/<gid>/<index>/<name> (the synced copy). */
    private void serveTaskFile(HttpExchange ex, String gid, String idx, boolean synced) throws IOException {
        File file = null;
        synchronized (this) {
            Task t = tasks.get(gid);
            try {
                int i = Integer.parseInt(idx);
                if (t != null && i >= 0 && i < t.files.size()) {
                    TFile f = t.files.get(i);
                    boolean ready = synced ? "syncsuccess".equals(t.resync) : (f.src != null && f.copied >= f.srcLen && !t.islarge);
                    if (ready) file = new File(new File(t.dir, synced ? "fast" : "task"), f.rel);
                }
            } catch (NumberFormatException ignored) { }
        }
        if (file == null || !file.isFile()) { send(ex, 404, "text/plain", new byte[0]); return; }
        long len = file.length(), start = 0, end = len - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        int code = 200;
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            String[] p = range.substring(6).split("-", 2);
            try {
                if (p[0].isEmpty()) start = Math.max(0, len - Long.parseLong(p[1]));
                else { start = Long.parseLong(p[0]); if (p.length > 1 && !p[1].isEmpty()) end = Math.min(end, Long.parseLong(p[1])); }
                if (start > end || start >= len) {
                    ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
                    send(ex, 416, "text/plain", new byte[0]);
                    return;
                }
                code = 206;
                ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + len);
            } catch (NumberFormatException ignored) { start = 0; end = len - 1; }
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        ex.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        long count = end - start + 1;
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        if (head) ex.getResponseHeaders().set("Content-Length", String.valueOf(count));
        ex.sendResponseHeaders(code, head ? -1 : (count == 0 ? -1 : count));
        if (head || count == 0) return;
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(start);
            byte[] buf = new byte[65536];
            long left = count;
            while (left > 0) {
                int n = in.read(buf, 0, (int) Math.min(buf.length, left));
                if (n < 0) break;
                out.write(buf, 0, n);
                left -= n;
                long r = rate;   // served at the copy rate too
                if (r > 0) try { out.flush(); Thread.sleep(n * 1000L / r); } catch (InterruptedException e) { return; }
            }
        }
    }

    // ---- helpers ----
    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) try (OutputStream o = ex.getResponseBody()) { o.write(body); }
    }

    /** The raw query value of key, URL-decoded ('+' kept: it is Base64, not a space), or null. */
    static String queryParam(String rawQuery, String key) {
        if (rawQuery == null) return null;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            if (k.equals(key)) {
                try { return URLDecoder.decode(eq < 0 ? "" : pair.substring(eq + 1).replace("+", "%2B"), "UTF-8"); }
                catch (Exception e) { return null; }
            }
        }
        return null;
    }

    private static String dec(String param) {
        if (empty(param)) return null;
        try { return AES.decode(param); } catch (Exception e) { return null; }
    }

    /** The request JSON object in the AES-encoded url parameter (an empty object when missing or unreadable). */
    private static JsonObject req(String param) {
        String d = dec(param);
        try {
            JsonElement e = d == null ? null : JsonParser.parseString(d);
            if (e != null && e.isJsonObject()) return e.getAsJsonObject();
        } catch (Exception ignored) { }
        JsonObject o = new JsonObject();
        if (d != null) { o.addProperty("phonenum", d.trim()); }   // a bare value: SendSms with the number alone
        return o;
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static String first(JsonObject o, String... keys) {
        for (String k : keys) { String v = str(o, k); if (!empty(v)) return v; }
        return null;
    }

    private static double num(JsonObject o, String k) {
        try { String s = str(o, k); return s == null ? 0 : Double.parseDouble(s); } catch (Exception e) { return 0; }
    }

    private static boolean empty(String s) { return s == null || s.trim().isEmpty(); }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        in.transferTo(b);
        return b.toByteArray();
    }

    /** Base64 (URL-safe or standard, a data: URL allowed) -> bytes, or null. */
    private static byte[] base64(String b) {
        b = b.replaceAll("\\s", "");
        if (b.startsWith("data:") && b.contains(",")) b = b.substring(b.indexOf(',') + 1);
        if (b.isEmpty()) return null;
        try { return Base64.getUrlDecoder().decode(b.replace('+', '-').replace('/', '_')); } catch (Exception e) { return null; }
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) { throw new RuntimeException(e); }
    }

    private static void deleteTree(File f) {
        if (f == null || !f.exists()) return;
        File[] kids = f.listFiles();
        if (kids != null) for (File k : kids) deleteTree(k);
        f.delete();
    }

    private static final String PRIVACY = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>隐私政策</title></head><body>"
            + "<h2>离线盘 隐私政策</h2><p>本服务仅保存您的手机号、您添加的离线任务、笔记、书签和上传的图片,用于向您提供云端离线与同步功能。</p>"
            + "<p>我们不会向第三方出售或提供您的个人信息。您可以随时删除云端内容或注销账号。</p></body></html>";
}
