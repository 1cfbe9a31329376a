// Stand-in for the Xunlei (Thunder) engine (com.xunlei.downloadlib): not a class of the real library; the stand-in's
// reading of a .torrent's info dictionary (name, single/multi file, the files with their index, path and length),
// used by XLTaskHelper for getTorrentInfo and to find a torrent's content in the swarm; public for the service
// stand-in (stubs/server).
package com.xunlei.downloadlib;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class TorrentMeta {

    public static final class Entry {
        public final int index;
        /** Path inside the torrent's base folder; for a single-file torrent just the name. */
        public final List<String> path;
        public final long length;

        Entry(int index, List<String> path, long length) {
            this.index = index;
            this.path = path;
            this.length = length;
        }

        public String fileName() {
            return path.get(path.size() - 1);
        }

        /** The folders between the base folder and the file, joined with "/"; "" when none. */
        String subPath() {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < path.size() - 1; i++) {
                if (sb.length() > 0) {
                    sb.append('/');
                }
                sb.append(path.get(i));
            }
            return sb.toString();
        }
    }

    public final String name;
    public final boolean multi;
    public final List<Entry> files;

    private TorrentMeta(String name, boolean multi, List<Entry> files) {
        this.name = name;
        this.multi = multi;
        this.files = files;
    }

    public static TorrentMeta parse(byte[] torrent) {
        Object top = Bencode.decode(torrent);
        if (!(top instanceof Map)) {
            throw new IllegalArgumentException("not a torrent");
        }
        Object infoObj = ((Map<?, ?>) top).get("info");
        if (!(infoObj instanceof Map)) {
            throw new IllegalArgumentException("not a torrent: no info dictionary");
        }
        Map<?, ?> info = (Map<?, ?>) infoObj;
        String name = text(info.containsKey("name.utf-8") ? info.get("name.utf-8") : info.get("name"));
        checkComponent(name);
        Object filesObj = info.get("files");
        List<Entry> entries = new ArrayList<>();
        if (filesObj instanceof List) {
            int index = 0;
            for (Object f : (List<?>) filesObj) {
                if (!(f instanceof Map)) {
                    throw new IllegalArgumentException("bad file entry");
                }
                Map<?, ?> fm = (Map<?, ?>) f;
                Object pathObj = fm.containsKey("path.utf-8") ? fm.get("path.utf-8") : fm.get("path");
                if (!(pathObj instanceof List) || ((List<?>) pathObj).isEmpty()) {
                    throw new IllegalArgumentException("bad file path");
                }
                List<String> path = new ArrayList<>();
                for (Object part : (List<?>) pathObj) {
                    String s = text(part);
                    checkComponent(s);
                    path.add(s);
                }
                entries.add(new Entry(index++, Collections.unmodifiableList(path), length(fm.get("length"))));
            }
            if (entries.isEmpty()) {
                throw new IllegalArgumentException("torrent lists no files");
            }
            return new TorrentMeta(name, true, Collections.unmodifiableList(entries));
        }
        entries.add(new Entry(0, Collections.singletonList(name), length(info.get("length"))));
        return new TorrentMeta(name, false, Collections.unmodifiableList(entries));
    }

    /** Where the swarm keeps this file's content. */
    public File contentFile(File swarm, Entry e) {
        File f = new File(swarm, name);
        if (multi) {
            for (String part : e.path) {
                f = new File(f, part);
            }
        }
        return f;
    }

    private static long length(Object o) {
        if (!(o instanceof Long) || (Long) o < 0) {
            throw new IllegalArgumentException("bad length");
        }
        return (Long) o;
    }

    private static String text(Object o) {
        if (!(o instanceof byte[])) {
            throw new IllegalArgumentException("expected a string");
        }
        return new String((byte[]) o, StandardCharsets.UTF_8);
    }

    /** A name that stays where it is put: no separators, no "." / "..". */
    private static void checkComponent(String s) {
        if (s.isEmpty() || s.equals(".") || s.equals("..") || s.indexOf('/') >= 0 || s.indexOf('\\') >= 0
                || s.indexOf('\0') >= 0) {
            throw new IllegalArgumentException("unsafe name in torrent: " + s);
        }
    }
}
