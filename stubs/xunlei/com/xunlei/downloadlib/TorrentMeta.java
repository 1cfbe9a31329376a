// Stand-in for the Xunlei (Thunder) engine (com.xunlei.downloadlib), not a class of the real library: a .torrent
// read with a small bencode decoder (name, single or multi file, the files with index, path and length).
// Public for the service stand-in (stubs/server).
package com.xunlei.downloadlib;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TorrentMeta {

    public static class Entry {
        public final int index;
        /** Path inside the torrent's folder; for a single-file torrent just the name. */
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
    }

    public final String name;
    public final boolean multi;
    public final List<Entry> files = new ArrayList<>();
    /** Where the top-level info dictionary lies in the bytes. */
    int infoStart;
    int infoEnd;

    private final byte[] d;
    private int pos;

    private TorrentMeta(byte[] torrent) {
        d = torrent;
        Map<?, ?> info = (Map<?, ?>) ((Map<?, ?>) value(true)).get("info");
        name = text(info.get("name"));
        List<?> list = (List<?>) info.get("files");
        multi = list != null;
        if (!multi) files.add(new Entry(0, Collections.singletonList(name), (Long) info.get("length")));
        for (int i = 0; multi && i < list.size(); i++) {
            Map<?, ?> f = (Map<?, ?>) list.get(i);
            List<String> path = new ArrayList<>();
            for (Object part : (List<?>) f.get("path")) path.add(text(part));
            files.add(new Entry(i, path, (Long) f.get("length")));
        }
    }

    public static TorrentMeta parse(byte[] torrent) {
        return new TorrentMeta(torrent);
    }

    /** Where the swarm keeps this file's content. */
    public File contentFile(File swarm, Entry e) {
        return multi ? new File(swarm, name + "/" + String.join("/", e.path)) : new File(swarm, name);
    }

    private static String text(Object bytes) {
        return new String((byte[]) bytes, StandardCharsets.UTF_8);
    }

    /** The next value: integer -> Long, string -> byte[], list -> List, dictionary -> Map with String keys. */
    private Object value(boolean top) {
        char c = (char) d[pos];
        if (c == 'l' || c == 'd') {
            pos++;
            List<Object> list = new ArrayList<>();
            Map<String, Object> map = new HashMap<>();
            while (d[pos] != 'e') {
                if (c == 'l') {
                    list.add(value(false));
                    continue;
                }
                String key = text(value(false));
                int start = pos;
                map.put(key, value(false));
                if (top && key.equals("info")) {
                    infoStart = start;
                    infoEnd = pos;
                }
            }
            pos++;
            return c == 'l' ? list : map;
        }
        int start = c == 'i' ? pos + 1 : pos;
        while (d[pos] != (c == 'i' ? 'e' : ':')) pos++;
        long n = Long.parseLong(new String(d, start, pos++ - start, StandardCharsets.US_ASCII));
        if (c == 'i') return n;
        pos += (int) n;
        return Arrays.copyOfRange(d, pos - (int) n, pos);
    }
}
