/*
 * Creates and upgrades the SQLite database edu.db. A fresh database gets every table from the
 * DbUtils definitions under their live names. An upgrade replays numbered SQL scripts from assets,
 * one per version step, through a line-based statement splitter.
 */
package com.edu.attend.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.edu.attend.utils.IOUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * 数据库创建
 */

public class SqlOpenHelper extends SQLiteOpenHelper {

    private static final String TAG = SqlOpenHelper.class.getName();

    private static final String SQL_SCHEMA_NAME = "schema.sql";

    private static final String UPGRADE_DIR = "upgrade";

    private Context context;

    public SqlOpenHelper(Context context) {
        // Version 1 means onUpgrade only runs once this number is raised, and it decides which
        // scripts run.
        super(context, "edu.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A SQLException stops the remaining CREATE statements and is only logged, so onCreate
        // still returns normally.
        try {
            db.execSQL(DbUtils.getLocalPhotoTableSql());
            db.execSQL(DbUtils.getClassInfoTableSql(DbUtils.TBL_CLASS_INFO));
            db.execSQL(DbUtils.getCardInfoTableSql(DbUtils.TBL_CARD_INFO));
            db.execSQL(DbUtils.getBannerTableSql(DbUtils.TBL_BANNER));
            db.execSQL(DbUtils.getFaceInfoTableSql(DbUtils.TBL_FACE_INFO));
            db.execSQL(DbUtils.getCheckInfoTableSql());
            db.execSQL(DbUtils.getTimeConfigTableSql(DbUtils.TBL_TIME_CONFIG));
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion <= oldVersion) {
            return;
        }
        // Going from version 1 to 3 runs upgrade/2.sql then upgrade/3.sql; a script that fails is
        // logged and the loop continues.
        for (int index = oldVersion + 1; index <= newVersion; index++) {
            String fileName = UPGRADE_DIR + File.separator + index + ".sql";
            executeAssetsSQL(db, fileName);
        }
    }

    /**
     * 执行assets里面的sql文件
     *
     * @param db
     * @param path
     */
    private void executeAssetsSQL(SQLiteDatabase db, String path) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(path)));

            String line = null;
            StringBuilder nowSql = new StringBuilder();

            while ((line = reader.readLine()) != null) {
                // Lines join with no separator, so 'CREATE TABLE A(' then 'X INT);' become 'CREATE
                // TABLE A(X INT);'.
                nowSql = nowSql.append(line);

                if (line.trim().endsWith(";")) {
                    // Every semicolon and tab in the buffer is removed, even inside string
                    // literals, and text after the file's last semicolon never runs.
                    db.execSQL(nowSql.toString().replaceAll(";", "")
                            .replaceAll("\t", ""));

                    nowSql = new StringBuilder();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "sql文件执行失败", e);
        } finally {
            IOUtils.closeResource(reader);
        }
    }
}
