/*
 * Reads one class by its id from TBL_CLASS_INFO and inserts classes in bulk into the table name
 * DbUtils.buildTempTableName derives from it. Each call opens the database via DatabaseManager and
 * closes it in a finally block.
 */
package com.edu.attend.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.edu.attend.db.DatabaseManager;
import com.edu.attend.db.DbUtils;
import com.edu.attend.domain.ClassInfo;
import com.edu.attend.utils.CollectionUtils;

import java.util.List;

/**
 * 文件描述：班级信息数据操作类
 */
public class ClassInfoDao {

    /**
     * 加载班级信息
     *
     * @param classId 班级ID
     * @return 班级信息，未找到时为 null
     */
    public ClassInfo load(Long classId) {
        // A null id returns null without a query, which is the same result as an id with no row.
        if (classId == null) {
            return null;
        }
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        ClassInfo classInfo = null;
        try {
            // The id is bound as its decimal text, so 42L becomes "42". Only the first matching
            // row is read.
            cursor = db.rawQuery("SELECT * FROM TBL_CLASS_INFO WHERE CLASS_ID = ?", new String[]{classId.toString()});
            if (cursor.moveToNext()) {
                classInfo = new ClassInfo();
                classInfo.setClassId(cursor.getLong(cursor.getColumnIndex("CLASS_ID")));
                classInfo.setClassName(cursor.getString(cursor.getColumnIndex("CLASS_NAME")));
                // CHANNEL_ID may be NULL. Checking isNull first keeps it as a null Integer instead
                // of a number from getInt.
                classInfo.setChannelId(cursor.isNull(cursor.getColumnIndex("CHANNEL_ID")) ? null : cursor.getInt(cursor.getColumnIndex("CHANNEL_ID")));
                classInfo.setSerialNo(cursor.getString(cursor.getColumnIndex("SERIAL_NO")));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.getInstance().closeDatabase();
        }
        return classInfo;
    }

    /**
     * 保存到临时表
     *
     * @param list 班级列表
     */
    public void refreshToTempTable(List<ClassInfo> list) {
        if (CollectionUtils.isNullOrEmpty(list)) {
            return;
        }
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sql = "INSERT INTO " + DbUtils.buildTempTableName("TBL_CLASS_INFO") + " (CLASS_ID, CLASS_NAME, CHANNEL_ID, SERIAL_NO)" +
                " VALUES (?, ?, ?, ?)";
        // The batch commits as a whole, so an exception on any element rolls back every insert
        // made in this call.
        db.beginTransaction();
        try {
            for (ClassInfo classInfo : list) {
                db.execSQL(sql, new Object[]{classInfo.getClassId(), classInfo.getClassName(), classInfo.getChannelId(), classInfo.getSerialNo()});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
    }

}
