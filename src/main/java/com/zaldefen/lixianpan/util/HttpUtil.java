/*
 * Minimal blocking HTTP client: get and post both go through request, which opens an
 * HttpURLConnection, sends an optional UTF-8 body and reads the whole answer into a string. Every
 * error comes back as null rather than an exception, so callers must test for null; on Android's
 * main thread the network call is refused and so also yields null.
 */
package com.zaldefen.lixianpan.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpUtil {
    /**
     * Milliseconds; used for the connect timeout and for the read timeout of a GET.
     */
    private static final int TIMEOUT = 15000;

    /**
     * GET url.
     *
     * @return the body (UTF-8, surrounding white space trimmed), or null on any failure or a status other than 200
     */
    public static String get(String url) {
        return request(url, null);
    }

    /**
     * POST body (UTF-8 text) to url; the answer as for get.
     */
    public static String post(String url, String body) {
        return request(url, body);
    }

    private static String request(String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            // A POST waits up to 4 × 15000 = 60000 ms for the answer, a GET 15000 ms.
            conn.setReadTimeout(body == null ? TIMEOUT : 4 * TIMEOUT);
            conn.setUseCaches(false);
            // A null body is what marks a GET, so post with a null body sends a GET.
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
                try (OutputStream os = conn.getOutputStream()) {
                    os.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Any code but 200, including other success codes such as 201 or 204, returns null.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
            // Decodes as UTF-8 whatever charset the response declares.
            return new String(out.toByteArray(), StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            return null;
        } finally {
            // Runs on every path, including the early null return and exceptions.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
