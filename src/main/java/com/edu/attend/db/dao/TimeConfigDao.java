/*
 * Holds time-slot welcome messages. refreshToTempTable inserts a batch into the table name
 * DbUtils.buildTempTableName builds from "TBL_TIME_CONFIG", and queryAll returns every row of
 * TBL_TIME_CONFIG itself. Both open the database through DatabaseManager and close it in a finally
 * block.
 */
package com.edu.attend.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.edu.attend.db.DatabaseManager;
import com.edu.attend.db.DbUtils;
import com.edu.attend.domain.TimeConfig;
import com.edu.attend.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件描述：分时播放配置表操作类
 */
public class TimeConfigDao {

    /**
     * 保存到临时表
     *
     * @param list 分时配置列表
     */
    public void refreshToTempTable(List<TimeConfig> list) {
        // A null or empty batch returns before the database is opened.
        if (CollectionUtils.isNullOrEmpty(list)) {
            return;
        }
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sql = "INSERT INTO " + DbUtils.buildTempTableName("TBL_TIME_CONFIG") + " (START_TIME, END_TIME, WELCOME_TEXT)" +
                " VALUES (?, ?, ?)";
        // All inserts commit together, so an exception on any element, including a null entry,
        // rolls back the whole batch.
        db.beginTransaction();
        try {
            for (TimeConfig config : list) {
                db.execSQL(sql, new Object[]{config.getStartTime(), config.getEndTime(), config.getWelcomeText()});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * 获取所有分时配置数据
     *
     * @return 分时配置列表
     */
    public List<TimeConfig> queryAll() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        List<TimeConfig> list = new ArrayList<TimeConfig>();
        try {
            // There is no ORDER BY, so rows come back in whatever order SQLite yields. START_TIME
            // and END_TIME stay unparsed strings, and an empty table gives an empty list, never
            // null.
            cursor = db.rawQuery("SELECT * FROM TBL_TIME_CONFIG", null);
            while (cursor.moveToNext()) {
                TimeConfig config = new TimeConfig();
                config.setStartTime(cursor.getString(cursor.getColumnIndex("START_TIME")));
                config.setEndTime(cursor.getString(cursor.getColumnIndex("END_TIME")));
                config.setWelcomeText(cursor.getString(cursor.getColumnIndex("WELCOME_TEXT")));
                list.add(config);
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
