package com.zaldefen.lixianpan.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's cipher for everything it sends to and reads from the service:
 * AES/ECB/PKCS5Padding with the app key, UTF-8 text, URL-safe Base64 so that
 * the result can sit in a query string. Plain java.util.Base64 (not android.util)
 * so the same class runs on the service side too.
 */
public class AES {
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private static final byte[] KEY = "lixianpan@sfyun!".getBytes(StandardCharsets.UTF_8); // 16 bytes: AES-128

    private AES() {
    }

    /**
     * @return URL-safe Base64 of the AES of the UTF-8 bytes of content, or null when content is null
     */
    public static String encode(String content) {
        if (content == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            byte[] encrypted = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
            return Base64.getUrlEncoder().encodeToString(encrypted);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @return the text that encode() turned into content, or null when content is null or not such a text
     */
    public static String decode(String content) {
        if (content == null) {
            return null;
        }
        try {
            byte[] encrypted = Base64.getUrlDecoder().decode(content.trim());
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            return new String(cipher.doFinal(encrypted), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
