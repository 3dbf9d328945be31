/*
 * Records captured photos as rows of check time, picture address and OBS_URI, lists the newest
 * ones and deletes them by row id. query is the only method here that returns ID_, the key delete
 * expects. Each call opens the database through DatabaseManager and closes it in a finally block.
 */
package com.edu.attend.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.edu.attend.db.DatabaseManager;
import com.edu.attend.domain.LocalPhotoInfo;

import java.util.ArrayList;
import java.util.List;

public class LocalPhotoInfoDao {

    /**
     * 添加抓拍照片记录
     *
     * @param info 抓拍照片记录
     */
    public void add(LocalPhotoInfo info) {
        // A null record is skipped without opening the database.
        if (info == null) {
            return;
        }
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.beginTransaction();
        try {
            // ID_ is left out of the column list, so the table supplies its value.
            String sql = "INSERT INTO TBL_LOCAL_PHOTO (CHECK_TIME, PIC_URL, OBS_URI) VALUES (?, ?, ?)";
            db.execSQL(sql, new Object[]{info.getCheckTime(), info.getPicUrl(), info.getObsUri()});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * 删除抓拍照片记录
     *
     * @param id 记录ID
     */
    public void delete(Integer id) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.beginTransaction();
        try {
            String sql = "DELETE FROM TBL_LOCAL_PHOTO WHERE ID_ = ?";
            // A null id binds SQL NULL, which matches no row, and an unknown id likewise deletes
            // nothing.
            db.execSQL(sql, new Object[]{id});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * 查询抓拍照片记录
     *
     * @param limit 查询的记录数
     * @return 按抓拍时间倒序的照片记录
     */
    public List<LocalPhotoInfo> query(int limit) {
        // Zero or negative limits throw IllegalArgumentException before any database work.
        if (limit < 1) {
            throw new IllegalArgumentException("Limit invalid.");
        }

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        List<LocalPhotoInfo> list = new ArrayList<LocalPhotoInfo>();
        try {
            // CHECK_TIME is bound and read as a long, so DESC sorts numerically and the largest
            // time comes first, for example 1700 before 900. An empty table yields an empty list.
            cursor = db.rawQuery("SELECT * FROM TBL_LOCAL_PHOTO ORDER BY CHECK_TIME DESC LIMIT ?",
                    new String[]{String.valueOf(limit)});
            while (cursor.moveToNext()) {
                LocalPhotoInfo info = new LocalPhotoInfo();
                info.setId(cursor.getInt(cursor.getColumnIndex("ID_")));
                info.setCheckTime(cursor.getLong(cursor.getColumnIndex("CHECK_TIME")));
                info.setPicUrl(cursor.getString(cursor.getColumnIndex("PIC_URL")));
                info.setObsUri(cursor.getString(cursor.getColumnIndex("OBS_URI")));
                list.add(info);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.getInstance().closeDatabase();
        }
        return list;
    }
}
