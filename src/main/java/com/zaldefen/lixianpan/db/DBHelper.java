/*
 * Opens the single SQLite database, lixianpan.db, and creates the downloads table on first use.
 * getInstance is synchronized and keeps one shared helper built on the application context, so an
 * activity passed in is not held.
 */
package com.zaldefen.lixianpan.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: the downloads table DownLoadDao reads and writes.
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "lixianpan.db";
    private static final int DB_VERSION = 1;
    private static DBHelper instance;

    private DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized DBHelper getInstance(Context context) {
        if (instance == null) {
            // Falls back to the given context only if it has no application context.
            Context app = context.getApplicationContext();
            instance = new DBHelper(app != null ? app : context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // downloadinfo: a DownItem as JSON; mstatus: 0 downloading, 1 done
        db.execSQL("create table if not exists " + DownLoadDao.TABLE_NAME
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, downloadinfo TEXT, mstatus INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Moving past version 1 drops the table, and every stored download with it, before
        // recreating it empty.
        db.execSQL("drop table if exists " + DownLoadDao.TABLE_NAME);
        onCreate(db);
    }
}
