// Stand-in for the Xunlei (Thunder) engine (com.xunlei.downloadlib): not a class of the real library but the
// stand-in's "swarm". A real P2P network cannot be had here, so the swarm is a folder - system property
// `lixianpan.swarm`, default <external storage>/lixianpan/swarm - holding `<INFOHASH>.torrent` files beside their
// content laid out as each torrent describes (single file: <swarm>/<info.name>; several: <swarm>/<info.name>/<path..>).
// A magnet resolves when its btih equals a torrent's real, computed info-hash (file names are only a hint).
// Public so the service stand-in (stubs/server) resolves magnets the same way.
package com.xunlei.downloadlib;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Swarm {

    public static final String PROPERTY = "lixianpan.swarm";

    private static final Pattern BTIH = Pattern.compile("(?i)urn:btih:([^&#\\s]+)");
    private static final Pattern HEX40 = Pattern.compile("[0-9a-fA-F]{40}");
    private static final Pattern BASE32_32 = Pattern.compile("[A-Za-z2-7]{32}");

    /** path -> (length, lastModified, info-hash) of torrents already hashed. */
    private static final Map<String, Object[]> HASH_CACHE = new HashMap<>();

    private Swarm() {
    }

    /** The swarm folder. */
    public static File folder() {
        String p = System.getProperty(PROPERTY);
        if (p != null && !p.trim().isEmpty()) {
            return new File(p.trim());
        }
        return new File(Environment.getExternalStorageDirectory(), "lixianpan/swarm");
    }

    /**
     * The info-hash a magnet names, as 40 upper-case hex digits: from xt=urn:btih: (40 hex digits, or 32 base32
     * characters which are converted); a bare 40-hex / 32-base32 hash is accepted too. Null if there is none.
     */
    public static String btih(String magnet) {
        if (magnet == null) {
            return null;
        }
        String m = magnet.trim();
        String candidate;
        Matcher matcher = BTIH.matcher(m);
        if (matcher.find()) {
            candidate = matcher.group(1);
        } else {
            candidate = m;
        }
        if (HEX40.matcher(candidate).matches()) {
            return candidate.toUpperCase(Locale.ROOT);
        }
        if (BASE32_32.matcher(candidate).matches()) {
            return Bencode.hex(base32(candidate.toUpperCase(Locale.ROOT)));
        }
        return null;
    }

    /** The .torrent in the swarm whose computed info-hash is {@code infoHash} (hex, any case), or null. */
    public static File findTorrent(String infoHash) {
        return findTorrent(folder(), infoHash);
    }

    /** The same in another swarm folder (the service stand-in's). */
    public static File findTorrent(File dir, String infoHash) {
        if (infoHash == null || dir == null) {
            return null;
        }
        String want = infoHash.toUpperCase(Locale.ROOT);
        File named = new File(dir, want + ".torrent");
        if (want.equals(hashOf(named))) {
            return named;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }
        for (File f : files) {
            if (f.isFile() && f.getName().toLowerCase(Locale.ROOT).endsWith(".torrent") && want.equals(hashOf(f))) {
                return f;
            }
        }
        return null;
    }

    /** The computed info-hash of a .torrent file, or null if it is missing or not a torrent. */
    static String hashOf(File torrent) {
        if (!torrent.isFile()) {
            return null;
        }
        String key = torrent.getAbsolutePath();
        long len = torrent.length();
        long mod = torrent.lastModified();
        synchronized (HASH_CACHE) {
            Object[] c = HASH_CACHE.get(key);
            if (c != null && (Long) c[0] == len && (Long) c[1] == mod) {
                return (String) c[2];
            }
        }
        String hash;
        try {
            hash = Bencode.infoHash(readFile(torrent));
        } catch (IOException | IllegalArgumentException e) {
            hash = null;
        }
        synchronized (HASH_CACHE) {
            HASH_CACHE.put(key, new Object[]{len, mod, hash});
        }
        return hash;
    }

    public static byte[] readFile(File f) throws IOException {
        InputStream in = new FileInputStream(f);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.min(Math.max(f.length(), 0), 1 << 24));
            byte[] buf = new byte[16 * 1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** RFC 4648 base32 (upper case, no padding) to bytes. */
    private static byte[] base32(String s) {
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
        byte[] out = new byte[s.length() * 5 / 8];
        int buffer = 0;
        int bits = 0;
        int n = 0;
        for (int i = 0; i < s.length(); i++) {
            int v = alphabet.indexOf(s.charAt(i));
            if (v < 0) {
                throw new IllegalArgumentException("not base32: " + s);
            }
            buffer = (buffer << 5) | v;
            bits += 5;
            if (bits >= 8) {
                bits -= 8;
                out[n++] = (byte) ((buffer >> bits) & 0xFF);
            }
        }
        return out;
    }
}
