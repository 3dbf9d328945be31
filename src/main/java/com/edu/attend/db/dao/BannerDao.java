/*
 * Keeps the home-screen banner rows. refreshToTempTable writes a batch into the table name that
 * DbUtils.buildTempTableName builds from "TBL_BANNER", while queryAll reads TBL_BANNER itself.
 * Each method pairs DatabaseManager.openDatabase with closeDatabase in a finally block.
 */
package com.edu.attend.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.edu.attend.db.DatabaseManager;
import com.edu.attend.db.DbUtils;
import com.edu.attend.domain.Banner;
import com.edu.attend.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件描述：首页轮播广告表操作类
 */
public class BannerDao {

    /**
     * 保存到临时表
     *
     * @param list 广告列表
     */
    public void refreshToTempTable(List<Banner> list) {
        // Returns before the database is opened, so a null or empty batch needs no open and close
        // pair.
        if (CollectionUtils.isNullOrEmpty(list)) {
            return;
        }
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sql = "INSERT INTO " + DbUtils.buildTempTableName("TBL_BANNER") + " (URL, LOCAL_PATH, TITLE, SHOW_ORDER)" +
                " VALUES (?, ?, ?, ?)";
        // All inserts share one transaction. If any execSQL throws, for example on a null element,
        // setTransactionSuccessful is skipped and endTransaction rolls every row back.
        db.beginTransaction();
        try {
            for (Banner banner : list) {
                db.execSQL(sql, new Object[]{banner.getUrl(), banner.getLocalPath(), banner.getTitle(), banner.getShowOrder()});
            }
            db.setTransactionSuccessful();
        } finally {
            // The transaction ends before the handle is released, so it finishes on the connection
            // that began it.
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }

    }

    /**
     * 查询广告列表
     *
     * @return 按显示顺序排列的广告列表
     */
    public List<Banner> queryAll() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        List<Banner> list = new ArrayList<Banner>();
        try {
            // SHOW_ORDER is read as a float, so 1.5 sorts between 1 and 2, and rows with equal
            // values have no fixed order. An empty table gives an empty list, never null.
            cursor = db.rawQuery("SELECT * FROM TBL_BANNER ORDER BY SHOW_ORDER ASC", null);
            while (cursor.moveToNext()) {
                Banner banner = new Banner();
                banner.setUrl(cursor.getString(cursor.getColumnIndex("URL")));
                banner.setTitle(cursor.getString(cursor.getColumnIndex("TITLE")));
                banner.setLocalPath(cursor.getString(cursor.getColumnIndex("LOCAL_PATH")));
                banner.setShowOrder(cursor.getFloat(cursor.getColumnIndex("SHOW_ORDER")));
                list.add(banner);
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
