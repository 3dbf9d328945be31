/*
 * Maps face ids to the people enrolled under them and to face image addresses. queryByFaceId
 * returns every person row that shares one face id. queryFaceMap collapses the table to one
 * address per face id. refreshToTempTable loads a batch into the table named by
 * DbUtils.buildTempTableName, not into TBL_FACE_INFO, which both queries read. Every method pairs
 * DatabaseManager.openDatabase with closeDatabase in a finally block.
 */
package com.edu.attend.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.edu.attend.db.DatabaseManager;
import com.edu.attend.db.DbUtils;
import com.edu.attend.domain.FaceInfo;
import com.edu.attend.utils.CollectionUtils;
import com.edu.attend.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FaceInfoDao {

    /**
     * 通过人脸ID查询人员信息列表
     *
     * @param faceId 人脸ID
     * @return 人员信息列表，人脸ID为空时为 null
     */
    public List<FaceInfo> queryByFaceId(String faceId) {
        // Returns null for a blank id but an empty list for a valid id with no rows, so callers
        // must handle both results.
        if (StringUtils.isBlank(faceId)) {
            return null;
        }
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        List<FaceInfo> list = new ArrayList<FaceInfo>();
        try {
            cursor = db.rawQuery("SELECT * FROM TBL_FACE_INFO WHERE FACE_ID = ?", new String[]{faceId});
            // One face id can match several rows, one per person, so all of them are collected.
            // FACE_URL is not read here.
            while (cursor.moveToNext()) {
                FaceInfo info = new FaceInfo();
                info.setId(cursor.getLong(cursor.getColumnIndex("ID_")));
                info.setFaceId(cursor.getString(cursor.getColumnIndex("FACE_ID")));
                info.setPersonId(cursor.getLong(cursor.getColumnIndex("PERSON_ID")));
                info.setPersonName(cursor.getString(cursor.getColumnIndex("PERSON_NAME")));
                info.setTtsName(cursor.getString(cursor.getColumnIndex("TTS_NAME")));
                info.setIdentity(cursor.getInt(cursor.getColumnIndex("IDENTITY")));
                info.setOrganId(cursor.getLong(cursor.getColumnIndex("ORGAN_ID")));
                info.setOrganName(cursor.getString(cursor.getColumnIndex("ORGAN_NAME")));
                info.setSchoolId(cursor.getLong(cursor.getColumnIndex("SCHOOL_ID")));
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

    /**
     * 插入人脸信息到临时表
     */
    public void refreshToTempTable(List<FaceInfo> list) {
        if (CollectionUtils.isNullOrEmpty(list)) {
            return;
        }
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // The column list puts IDENTITY before TTS_NAME. The bind array below follows that same
        // order, because placeholders are matched by position.
        String sql = "INSERT INTO " + DbUtils.buildTempTableName("TBL_FACE_INFO") + " (FACE_ID, FACE_URL, PERSON_ID, PERSON_NAME," +
                " IDENTITY, TTS_NAME, ORGAN_ID, ORGAN_NAME, SCHOOL_ID)" +
                " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
        // A single transaction covers the batch, so a failure on any element rolls back all rows
        // from this call.
        db.beginTransaction();
        try {
            for (FaceInfo info : list) {
                db.execSQL(sql, new Object[]{info.getFaceId(), info.getFaceUrl(),
                        info.getPersonId(), info.getPersonName(), info.getIdentity(), info.getTtsName(),
                        info.getOrganId(), info.getOrganName(), info.getSchoolId()});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * 查询所有人脸地址
     *
     * @return 人脸ID到人脸地址的映射
     */
    public Map<String, String> queryFaceMap() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        Map<String, String> map = new HashMap<>();
        try {
            // DISTINCT removes only exact (FACE_ID, FACE_URL) duplicates. If one face id has two
            // addresses, both rows arrive and the later put overwrites the earlier. No fixed order
            // decides which one remains.
            cursor = db.rawQuery("SELECT DISTINCT FACE_ID, FACE_URL FROM TBL_FACE_INFO", null);
            while (cursor.moveToNext()) {
                map.put(cursor.getString(cursor.getColumnIndex("FACE_ID")), cursor.getString(cursor.getColumnIndex("FACE_URL")));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.getInstance().closeDatabase();
        }
        return map;
    }

}
