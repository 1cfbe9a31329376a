package stubserver;

// Part of the stand-in for the 离线盘 service (see StubServer): reads .torrent files of the swarm folder
// (a minimal bencode reader) and resolves a magnet's btih to a torrent's real info-hash.

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Torrents {

    /** One parsed torrent: relative paths (name for one file, name/sub/path for many) and declared lengths. */
    static final class Torrent {
        String infoHash;
        String name;
        final List<String> paths = new ArrayList<>();
        final List<Long> lengths = new ArrayList<>();
        long total() { long t = 0; for (long l : lengths) t += l; return t; }
    }

    private Torrents() { }

    /** The torrent in swarmDir whose real info-hash is btih (40 hex or 32 base32 chars), or null. */
    static Torrent find(File swarmDir, String btih) {
        String hex = toHex(btih);
        if (swarmDir == null || hex == null) return null;
        File[] files = swarmDir.listFiles((d, n) -> n.toLowerCase().endsWith(".torrent"));
        if (files == null) return null;
        for (File f : files) {
            try {
                Torrent t = parse(Files.readAllBytes(f.toPath()));
                if (t != null && hex.equalsIgnoreCase(t.infoHash)) return t;
            } catch (Exception ignored) { }
        }
        return null;
    }

    /** btih of a magnet link ("magnet:?xt=urn:btih:XXXX&..."), or null. */
    static String btih(String magnet) {
        if (magnet == null) return null;
        int i = magnet.toLowerCase().indexOf("urn:btih:");
        if (i < 0) return null;
        String s = magnet.substring(i + 9);
        int amp = s.indexOf('&');
        return amp >= 0 ? s.substring(0, amp) : s;
    }

    static String toHex(String btih) {
        if (btih == null) return null;
        if (btih.matches("[0-9a-fA-F]{40}")) return btih.toUpperCase();
        if (btih.length() == 32) {
            String alpha = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
            StringBuilder sb = new StringBuilder();
            int buf = 0, bits = 0;
            for (char c : btih.toUpperCase().toCharArray()) {
                int v = alpha.indexOf(c);
                if (v < 0) return null;
                buf = (buf << 5) | v; bits += 5;
                if (bits >= 8) { bits -= 8; sb.append(String.format("%02X", (buf >> bits) & 0xff)); }
            }
            return sb.toString();
        }
        return null;
    }

    static Torrent parse(byte[] data) throws Exception {
        int[] pos = {0};
        int[] info = {-1, -1};
        Object root = read(data, pos, info, 0);
        if (!(root instanceof Map) || info[0] < 0) return null;
        Map<?, ?> inf = (Map<?, ?>) ((Map<?, ?>) root).get("info");
        Torrent t = new Torrent();
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        sha1.update(data, info[0], info[1] - info[0]);
        StringBuilder sb = new StringBuilder();
        for (byte b : sha1.digest()) sb.append(String.format("%02X", b & 0xff));
        t.infoHash = sb.toString();
        t.name = str(inf.containsKey("name.utf-8") ? inf.get("name.utf-8") : inf.get("name"));
        if (!safe(t.name)) return null;
        Object files = inf.get("files");
        if (files instanceof List) {
            for (Object o : (List<?>) files) {
                Map<?, ?> f = (Map<?, ?>) o;
                Object p = f.containsKey("path.utf-8") ? f.get("path.utf-8") : f.get("path");
                StringBuilder path = new StringBuilder(t.name);
                for (Object seg : (List<?>) p) {
                    String s = str(seg);
                    if (!safe(s)) return null;
                    path.append('/').append(s);
                }
                t.paths.add(path.toString());
                t.lengths.add(((Number) f.get("length")).longValue());
            }
        } else {
            t.paths.add(t.name);
            t.lengths.add(((Number) inf.get("length")).longValue());
        }
        return t;
    }

    private static boolean safe(String seg) {
        return seg != null && !seg.isEmpty() && !seg.equals(".") && !seg.equals("..")
                && seg.indexOf('/') < 0 && seg.indexOf('\\') < 0;
    }

    private static String str(Object o) {
        return o instanceof byte[] ? new String((byte[]) o, StandardCharsets.UTF_8) : null;
    }

    /** Bencode value at pos[0]: Long, byte[], List, Map (String keys); records the span of the top "info" dict. */
    private static Object read(byte[] d, int[] pos, int[] info, int depth) {
        char c = (char) d[pos[0]];
        if (c == 'i') {
            int e = indexOf(d, (byte) 'e', pos[0]);
            long v = Long.parseLong(new String(d, pos[0] + 1, e - pos[0] - 1, StandardCharsets.US_ASCII));
            pos[0] = e + 1;
            return v;
        } else if (c == 'l') {
            pos[0]++;
            List<Object> l = new ArrayList<>();
            while (d[pos[0]] != 'e') l.add(read(d, pos, info, depth + 1));
            pos[0]++;
            return l;
        } else if (c == 'd') {
            pos[0]++;
            Map<String, Object> m = new LinkedHashMap<>();
            while (d[pos[0]] != 'e') {
                String k = new String((byte[]) read(d, pos, info, depth + 1), StandardCharsets.UTF_8);
                int start = pos[0];
                Object v = read(d, pos, info, depth + 1);
                if (depth == 0 && k.equals("info")) { info[0] = start; info[1] = pos[0]; }
                m.put(k, v);
            }
            pos[0]++;
            return m;
        } else {
            int colon = indexOf(d, (byte) ':', pos[0]);
            int len = Integer.parseInt(new String(d, pos[0], colon - pos[0], StandardCharsets.US_ASCII));
            byte[] s = new byte[len];
            System.arraycopy(d, colon + 1, s, 0, len);
            pos[0] = colon + 1 + len;
            return s;
        }
    }

    private static int indexOf(byte[] d, byte b, int from) {
        for (int i = from; i < d.length; i++) if (d[i] == b) return i;
        throw new IllegalArgumentException("bad bencode");
    }
}
