/*
 * Stores download tasks in the shendudownload table, where each row holds a DownItem as JSON in
 * downloadinfo and a status flag in mstatus. addTask inserts a row with status 0, updateTask
 * switches a row to 1, and deleteTask removes it. The two list methods read back the rows with
 * status 0 or with status 1. Rows are addressed by their _id, which the list methods copy into
 * each item's pid so the caller can pass it back to update or delete.
 */
package com.zaldefen.lixianpan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.zaldefen.lixianpan.po.DownItem;

import java.util.ArrayList;
import java.util.List;

public class DownLoadDao {

    public static final String TABLE_NAME="shendudownload";

    //获取所有未完成
    public static List<DownItem> getAlldownloadinglist(final Context context) {
        List<DownItem> mlist = new ArrayList<>();
        DBHelper dbHelper1 = DBHelper.getInstance(context);
        SQLiteDatabase db = dbHelper1.getWritableDatabase();
        Gson gson = new Gson();
        Cursor cursor = null;
        try {
            // Distinct query over all columns for status 0, with the newest rows first by
            // descending _id. Any exception, such as bad JSON, ends the loop, and the items read
            // so far are returned.
            cursor = db.query(true, DownLoadDao.TABLE_NAME, null, "mstatus=?", new String[]{"0"}, "", null, "_id desc", null);
            while (cursor.moveToNext()) {
                DownItem entity = gson.fromJson(cursor.getString(cursor.getColumnIndex("downloadinfo")), DownItem.class);
                int pid= cursor.getInt(cursor.getColumnIndex("_id"));
                // pid comes from the row id, not from the stored JSON, so it matches the row that
                // updateTask and deleteTask target.
                entity.setPid(pid);
                mlist.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }
        return mlist;
    }


    //获取所有完成的
    public static List<DownItem> getAlldownloadedlist(final Context context) {
        List<DownItem> mlist = new ArrayList<>();
        DBHelper dbHelper1 = DBHelper.getInstance(context);
        SQLiteDatabase db = dbHelper1.getReadableDatabase();
        Gson gson = new Gson();
        Cursor cursor = null;
        try {
            // Same read as the unfinished list, but for status 1.
            cursor = db.query(true, DownLoadDao.TABLE_NAME, null, "mstatus=?", new String[]{"1"}, "", null, "_id desc", null);
            while (cursor.moveToNext()) {
                DownItem entity = gson.fromJson(cursor.getString(cursor.getColumnIndex("downloadinfo")), DownItem.class);
                int pid= cursor.getInt(cursor.getColumnIndex("_id"));
                entity.setPid(pid);
                mlist.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }
        return mlist;
    }


    //记录一个下载任务
    public static void addTask(Context context, DownItem downItem){
        DBHelper dbHelper1 = DBHelper.getInstance(context);
        SQLiteDatabase db = dbHelper1.getWritableDatabase();
        try {
            String sql="insert into "+ TABLE_NAME+" (downloadinfo,mstatus) values(?,?)";
            Gson gson=new Gson();
            String downloadinfo=gson.toJson(downItem);
            int mstatus=0;//0 下载中 1已经完成
            // The whole item is serialised with Gson, so fields added to DownItem are stored
            // without a schema change.
            db.execSQL(sql,new Object[]{downloadinfo,mstatus});
            db.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //根据id 删除一个下载任务
    public static void deleteTask(Context context,int pid){
        DBHelper dbHelper1 = DBHelper.getInstance(context);
        SQLiteDatabase db = dbHelper1.getWritableDatabase();
        db.delete(TABLE_NAME,"_id=?",new String[]{pid+""});
    }

    //更新下载任务下载完成
    public static boolean updateTask(Context context, int pid){
        DBHelper dbHelper1 = DBHelper.getInstance(context);
        SQLiteDatabase db = dbHelper1.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("mstatus",1);
        int row = db.update(TABLE_NAME, values, "_id=?", new String[]{pid+""});
        // True when at least one row with that id was switched to status 1; an unknown id yields
        // false.
        return row>0;
    }

}
