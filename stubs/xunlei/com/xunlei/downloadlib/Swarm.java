// Stand-in for the Xunlei (Thunder) engine (com.xunlei.downloadlib), not a class of the real library: with no P2P
// network here, the "swarm" is a folder (system property lixianpan.swarm, default <external storage>/lixianpan/swarm)
// of .torrent files beside their content as each torrent lays it out; a magnet names a torrent by its computed
// info-hash. Public for the service stand-in (stubs/server).
package com.xunlei.downloadlib;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Swarm {

    public static File folder() {
        String p = System.getProperty("lixianpan.swarm");
        return p != null ? new File(p) : new File(Environment.getExternalStorageDirectory(), "lixianpan/swarm");
    }

    /** The magnet's xt=urn:btih: info-hash, 40 upper-case hex digits; null if it has none. */
    public static String btih(String magnet) {
        Matcher m = Pattern.compile("(?i)urn:btih:([0-9a-f]{40})\\b").matcher(magnet);
        return m.find() ? m.group(1).toUpperCase() : null;
    }

    /** The .torrent in dir whose info-hash (SHA-1 of the info dictionary's bytes) is infoHash, or null. */
    public static File findTorrent(File dir, String infoHash) {
        File[] files = dir == null ? null : dir.listFiles((d, name) -> name.endsWith(".torrent"));
        for (int i = 0; files != null && i < files.length; i++) {
            try {
                byte[] b = readFile(files[i]);
                TorrentMeta meta = TorrentMeta.parse(b);
                MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
                sha1.update(b, meta.infoStart, meta.infoEnd - meta.infoStart);
                if (String.format("%040X", new BigInteger(1, sha1.digest())).equals(infoHash)) return files[i];
            } catch (Exception e) {
                // not a torrent
            }
        }
        return null;
    }

    public static byte[] readFile(File f) {
        try {
            return Files.readAllBytes(f.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
