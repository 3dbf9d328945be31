/*
 * Keeps one process-wide instance that hands the same SQLiteDatabase to every caller and closes it
 * only when the last opener closes; getInstance returns null until initializeInstance has run.
 */
package com.edu.attend.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库连接管理：多个线程共用一个连接，打开次数归零时才关闭
 */
public class DatabaseManager {

    private static DatabaseManager instance;

    private SQLiteOpenHelper helper;

    private SQLiteDatabase database;

    private int openCounter;

    private DatabaseManager(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    public static synchronized void initializeInstance(SQLiteOpenHelper helper) {
        if (instance == null) {
            instance = new DatabaseManager(helper);
        }
    }

    public static synchronized DatabaseManager getInstance() {
        return instance;
    }

    public synchronized SQLiteDatabase openDatabase() {
        // Example: opens take openCounter from 0 to 1, opening the database, then from 1 to 2,
        // reusing it; two closes bring it back to 0 and close it.
        if (openCounter++ == 0) {
            database = helper.getWritableDatabase();
        }
        return database;
    }

    public synchronized void closeDatabase() {
        if (--openCounter == 0) {
            database.close();
        }
    }
}
