package com.zaldefen.lixianpan.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small values kept across runs: the total size of a magnet (by its info hash) that the service reported too large.
 */
public class SharePersistent {
    private static final String PREFS_NAME = "lixianpan_hashsize";
    private static SharePersistent instance;

    private SharePersistent() {
    }

    public static synchronized SharePersistent getInstance() {
        if (instance == null) {
            instance = new SharePersistent();
        }
        return instance;
    }

    public void putHashSize(Context context, String hash, Long size) {
        prefs(context).edit().putLong(hash, size).apply();
    }

    /**
     * @return the size kept for hash, 0 when unknown
     */
    public Long getHashSize(Context context, String hash) {
        return prefs(context).getLong(hash, 0L);
    }

    private SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
