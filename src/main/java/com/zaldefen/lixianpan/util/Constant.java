package com.zaldefen.lixianpan.util;

/**
 * Where the service is. Every call is JIEXISERVERURI + JIEKOUVERSION + "/XxxServlet.do?url=" + AES.encode(json).
 */
public class Constant {
    /** The service host, without trailing slash; the system property lixianpan.server overrides it. */
    public static String JIEXISERVERURI = System.getProperty("lixianpan.server", "http://sfyun.me");

    /** The interface version, a path segment. */
    public static String JIEKOUVERSION = "/v1";

    /**
     * Only static values; no instance is ever made.
     */
    private Constant() {
    }
}
