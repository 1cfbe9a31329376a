// Stand-in for the Xunlei (Thunder) engine (com.xunlei.downloadlib): not a class of the real library but the
// stand-in's own bencode reader (the .torrent format), shared with the service stand-in (stubs/server) so both
// resolve magnets against the same swarm folder the same way.
//   decode(bytes): integers -> Long, byte strings -> byte[], lists -> List<Object>,
//                  dictionaries -> LinkedHashMap<String, Object> (keys read as UTF-8, in file order).
//   infoHash(torrent): upper-case hex SHA-1 of the exact bytes of the top-level "info" value (the BitTorrent v1
//                  info-hash, the one a magnet's xt=urn:btih: names).
// Malformed input throws IllegalArgumentException.
package com.xunlei.downloadlib;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Bencode {

    private static final int MAX_DEPTH = 256;

    private Bencode() {
    }

    /** Decodes one bencoded value that spans the whole input (trailing whitespace is tolerated). */
    public static Object decode(byte[] data) {
        if (data == null) {
            throw new IllegalArgumentException("no data");
        }
        Reader r = new Reader(data);
        Object v = r.value(0);
        r.expectEnd();
        return v;
    }

    /** Upper-case hex SHA-1 of the raw bytes of the torrent's top-level "info" dictionary. */
    public static String infoHash(byte[] torrent) {
        if (torrent == null) {
            throw new IllegalArgumentException("no data");
        }
        Reader r = new Reader(torrent);
        Object top = r.value(0);
        r.expectEnd();
        if (!(top instanceof Map) || r.infoStart < 0) {
            throw new IllegalArgumentException("not a torrent: no info dictionary");
        }
        if (!(((Map<?, ?>) top).get("info") instanceof Map)) {
            throw new IllegalArgumentException("not a torrent: info is not a dictionary");
        }
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            sha1.update(torrent, r.infoStart, r.infoEnd - r.infoStart);
            return hex(sha1.digest());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        char[] digits = "0123456789ABCDEF".toCharArray();
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[2 * i] = digits[(bytes[i] >> 4) & 0xF];
            out[2 * i + 1] = digits[bytes[i] & 0xF];
        }
        return new String(out);
    }

    private static final class Reader {
        private final byte[] d;
        private int pos;
        /** Span of the top-level dictionary's "info" value, or -1. */
        int infoStart = -1;
        int infoEnd = -1;

        Reader(byte[] d) {
            this.d = d;
        }

        Object value(int depth) {
            if (depth > MAX_DEPTH) {
                throw new IllegalArgumentException("nested too deeply");
            }
            int c = peek();
            if (c == 'i') {
                pos++;
                long v = number('e');
                return v;
            }
            if (c == 'l') {
                pos++;
                List<Object> list = new ArrayList<>();
                while (peek() != 'e') {
                    list.add(value(depth + 1));
                }
                pos++;
                return list;
            }
            if (c == 'd') {
                pos++;
                Map<String, Object> map = new LinkedHashMap<>();
                while (peek() != 'e') {
                    if (peek() < '0' || peek() > '9') {
                        throw new IllegalArgumentException("dictionary key is not a string at " + pos);
                    }
                    String key = new String(bytes(), StandardCharsets.UTF_8);
                    int start = pos;
                    Object v = value(depth + 1);
                    if (depth == 0 && "info".equals(key)) {
                        infoStart = start;
                        infoEnd = pos;
                    }
                    map.put(key, v);
                }
                pos++;
                return map;
            }
            if (c >= '0' && c <= '9') {
                return bytes();
            }
            throw new IllegalArgumentException("unexpected byte '" + (char) c + "' at " + pos);
        }

        private byte[] bytes() {
            long len = number(':');
            if (len < 0 || len > d.length - pos) {
                throw new IllegalArgumentException("string length " + len + " runs past the end at " + pos);
            }
            byte[] out = new byte[(int) len];
            System.arraycopy(d, pos, out, 0, (int) len);
            pos += (int) len;
            return out;
        }

        /** Reads a decimal number up to {@code end} (consumed). */
        private long number(char end) {
            int start = pos;
            boolean negative = false;
            if (pos < d.length && d[pos] == '-') {
                negative = true;
                pos++;
            }
            long v = 0;
            int digits = 0;
            while (pos < d.length && d[pos] != end) {
                int b = d[pos];
                if (b < '0' || b > '9') {
                    throw new IllegalArgumentException("bad number at " + start);
                }
                if (v > (Long.MAX_VALUE - (b - '0')) / 10) {
                    throw new IllegalArgumentException("number too large at " + start);
                }
                v = v * 10 + (b - '0');
                digits++;
                pos++;
            }
            if (pos >= d.length) {
                throw new IllegalArgumentException("unterminated number at " + start);
            }
            if (digits == 0) {
                throw new IllegalArgumentException("empty number at " + start);
            }
            pos++; // the terminator
            return negative ? -v : v;
        }

        private int peek() {
            if (pos >= d.length) {
                throw new IllegalArgumentException("unexpected end of data");
            }
            return d[pos] & 0xFF;
        }

        void expectEnd() {
            while (pos < d.length) {
                int b = d[pos];
                if (b != '\n' && b != '\r' && b != ' ' && b != '\t' && b != 0) {
                    throw new IllegalArgumentException("trailing data at " + pos);
                }
                pos++;
            }
        }
    }
}
