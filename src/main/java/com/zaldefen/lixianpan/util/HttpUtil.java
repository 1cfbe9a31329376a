package com.zaldefen.lixianpan.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpUtil {
    private static final int TIMEOUT = 15000;

    private HttpUtil() {
    }

    /**
     * GET url.
     *
     * @return the body (UTF-8, surrounding white space trimmed), or null on any failure or a status other than 200
     */
    public static String get(String url) {
        if (url == null) {
            return null;
        }
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setUseCaches(false);
            conn.setRequestProperty("Accept-Charset", "UTF-8");
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            in = conn.getInputStream();
            return read(in);
        } catch (Exception e) {
            return null;
        } finally {
            close(in, conn);
        }
    }

    /**
     * POST body (UTF-8 text) to url.
     *
     * @return the answer (UTF-8, trimmed), or null on any failure or a status other than 200
     */
    public static String post(String url, String body) {
        if (url == null) {
            return null;
        }
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            byte[] data = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(60000);
            conn.setUseCaches(false);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream os = conn.getOutputStream();
            try {
                os.write(data);
            } finally {
                os.close();
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            in = conn.getInputStream();
            return read(in);
        } catch (Exception e) {
            return null;
        } finally {
            close(in, conn);
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8).trim();
    }

    private static void close(InputStream in, HttpURLConnection conn) {
        if (in != null) {
            try {
                in.close();
            } catch (Exception ignored) {
            }
        }
        if (conn != null) {
            conn.disconnect();
        }
    }
}

