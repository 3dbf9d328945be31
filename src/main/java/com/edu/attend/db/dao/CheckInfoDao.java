/*
 * Stores attendance check records one at a time, reads back the newest ones and deletes them by
 * row id. add writes a single row in its own transaction. query returns up to limit rows, newest
 * first, with ID_ filled in, and it is the only method here that reads ID_, the key delete
 * expects. Every method opens the database through DatabaseManager and closes it in a finally
 * block.
 */
package com.edu.attend.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.edu.attend.db.DatabaseManager;
import com.edu.attend.domain.CheckInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件描述：签到信息数据操作类
 */
public class CheckInfoDao {

    /**
     * 添加签到记录
     *
     * @param checkInfo 签到记录
     */
    public void add(CheckInfo checkInfo) {
        // A null record is ignored silently rather than raising an error, and the database is not
        // opened.
        if (checkInfo == null) {
            return;
        }
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.beginTransaction();
        try {
            // ID_ is not in the column list, so its value comes from the table's own key or
            // default rather than from checkInfo.
            String sql = "INSERT INTO TBL_CHECK_INFO (PERSON_ID, PERSON_NAME, ORGAN_ID," +
                    " ORGAN_NAME, DEVICE_NO, DEVICE_NAME, IDENTITY," +
                    " ATTEND_TYPE, INNER_CODE, OUTER_CODE, FACE_ID, PICTURE, ATTEND_TIME," +
                    " TEMPERATURE, PUSH_FLAG, SCHOOL_ID) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
            // Values are bound by position in the same order as the sixteen columns above. A null
            // value, such as a missing temperature, is stored as SQL NULL.
            db.execSQL(sql, new Object[]{checkInfo.getPersonId(), checkInfo.getPersonName(), checkInfo.getOrganId(),
                    checkInfo.getOrganName(), checkInfo.getDeviceNo(), checkInfo.getDeviceName(), checkInfo.getIdentity(),
                    checkInfo.getAttendType(), checkInfo.getInnerCode(), checkInfo.getOuterCode(), checkInfo.getFaceId(),
                    checkInfo.getPicture(), checkInfo.getAttendTime(), checkInfo.getTemperature(), checkInfo.getPushFlag(), checkInfo.getSchoolId()});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * 查询签到记录
     *
     * @param limit 查询的记录数
     * @return 按签到时间倒序的签到记录
     */
    public List<CheckInfo> query(int limit) {
        // Zero or negative limits are rejected with IllegalArgumentException before the database
        // is opened.
        if (limit < 1) {
            throw new IllegalArgumentException("Limit invalid.");
        }

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        List<CheckInfo> list = new ArrayList<CheckInfo>();
        try {
            // ATTEND_TIME is read as a string, so DESC orders by text. Values sort by time only if
            // they share a fixed-width format, because as text "9" ranks above "10".
            cursor = db.rawQuery("SELECT * FROM TBL_CHECK_INFO ORDER BY ATTEND_TIME DESC LIMIT ?",
                    new String[]{String.valueOf(limit)});
            while (cursor.moveToNext()) {
                CheckInfo checkInfo = new CheckInfo();
                checkInfo.setId(cursor.getInt(cursor.getColumnIndex("ID_")));
                checkInfo.setPersonId(cursor.getLong(cursor.getColumnIndex("PERSON_ID")));
                checkInfo.setPersonName(cursor.getString(cursor.getColumnIndex("PERSON_NAME")));
                checkInfo.setOrganId(cursor.getLong(cursor.getColumnIndex("ORGAN_ID")));
                checkInfo.setOrganName(cursor.getString(cursor.getColumnIndex("ORGAN_NAME")));
                checkInfo.setDeviceNo(cursor.getString(cursor.getColumnIndex("DEVICE_NO")));
                checkInfo.setDeviceName(cursor.getString(cursor.getColumnIndex("DEVICE_NAME")));
                checkInfo.setIdentity(cursor.getInt(cursor.getColumnIndex("IDENTITY")));
                checkInfo.setAttendType(cursor.getInt(cursor.getColumnIndex("ATTEND_TYPE")));
                checkInfo.setInnerCode(cursor.getString(cursor.getColumnIndex("INNER_CODE")));
                checkInfo.setOuterCode(cursor.getString(cursor.getColumnIndex("OUTER_CODE")));
                checkInfo.setFaceId(cursor.getString(cursor.getColumnIndex("FACE_ID")));
                checkInfo.setPicture(cursor.getString(cursor.getColumnIndex("PICTURE")));
                checkInfo.setAttendTime(cursor.getString(cursor.getColumnIndex("ATTEND_TIME")));
                // Checking isNull first keeps a missing temperature as null, rather than whatever
                // number getDouble returns for a NULL column.
                checkInfo.setTemperature(cursor.isNull(cursor.getColumnIndex("TEMPERATURE")) ? null : cursor.getDouble(cursor.getColumnIndex("TEMPERATURE")));
                checkInfo.setPushFlag(cursor.getInt(cursor.getColumnIndex("PUSH_FLAG")));
                checkInfo.setSchoolId(cursor.getLong(cursor.getColumnIndex("SCHOOL_ID")));
                list.add(checkInfo);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.getInstance().closeDatabase();
        }
        return list;
    }

    /**
     * 删除签到记录
     *
     * @param id 记录ID
     */
    public void delete(Integer id) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.beginTransaction();
        try {
            String sql = "DELETE FROM TBL_CHECK_INFO WHERE ID_ = ?";
            // A null id binds SQL NULL, and ID_ = NULL matches no row, so nothing is deleted. An
            // id with no row is also a silent no-op.
            db.execSQL(sql, new Object[]{id});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
    }

}
