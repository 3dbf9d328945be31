/*
 * Looks up a card holder by the card's inner code and loads card rows in bulk. load reads
 * TBL_CARD_INFO, while refreshToTempTable writes to the name DbUtils.buildTempTableName derives
 * from it. Both pair DatabaseManager.openDatabase with closeDatabase in a finally block.
 */
package com.edu.attend.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.edu.attend.db.DatabaseManager;
import com.edu.attend.db.DbUtils;
import com.edu.attend.domain.CardInfo;
import com.edu.attend.utils.CollectionUtils;
import com.edu.attend.utils.StringUtils;

import java.util.List;

/**
 * 文件描述：卡片数据操作类
 */
public class CardInfoDao {

    /**
     * 通过卡号获取卡片信息
     *
     * @param innerCode 卡内码
     * @return 卡片信息，未找到时为 null
     */
    public CardInfo load(String innerCode) {
        // A blank code returns null without touching the database, which is the same result as a
        // code with no matching row.
        if (StringUtils.isBlank(innerCode)) {
            return null;
        }
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        CardInfo cardInfo = null;
        try {
            cursor = db.rawQuery("SELECT * FROM TBL_CARD_INFO WHERE INNER_CODE = ?", new String[]{innerCode});
            // Only the first row is read. There is no ORDER BY, so if several cards share an inner
            // code, which row wins is not fixed.
            if (cursor.moveToNext()) {
                cardInfo = new CardInfo();
                // getColumnIndex returns -1 for a column the table lacks, and the getter then
                // throws, so these names must match the table's columns.
                cardInfo.setPersonId(cursor.getLong(cursor.getColumnIndex("PERSON_ID")));
                cardInfo.setPersonName(cursor.getString(cursor.getColumnIndex("PERSON_NAME")));
                cardInfo.setTtsName(cursor.getString(cursor.getColumnIndex("TTS_NAME")));
                cardInfo.setIdentity(cursor.getInt(cursor.getColumnIndex("IDENTITY")));
                cardInfo.setInnerCode(cursor.getString(cursor.getColumnIndex("INNER_CODE")));
                cardInfo.setOuterCode(cursor.getString(cursor.getColumnIndex("OUTER_CODE")));
                cardInfo.setOrganId(cursor.getLong(cursor.getColumnIndex("ORGAN_ID")));
                cardInfo.setOrganName(cursor.getString(cursor.getColumnIndex("ORGAN_NAME")));
                cardInfo.setSchoolId(cursor.getLong(cursor.getColumnIndex("SCHOOL_ID")));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.getInstance().closeDatabase();
        }
        return cardInfo;
    }

    /**
     * 保存到临时表
     *
     * @param list 卡片列表
     */
    public void refreshToTempTable(List<CardInfo> list) {
        if (CollectionUtils.isNullOrEmpty(list)) {
            return;
        }
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sql = "INSERT INTO " + DbUtils.buildTempTableName("TBL_CARD_INFO") + " (PERSON_ID, PERSON_NAME, TTS_NAME, IDENTITY," +
                " INNER_CODE, OUTER_CODE, ORGAN_ID, ORGAN_NAME, SCHOOL_ID) VALUES" +
                " (?, ?, ?, ?, ?, ?, ?, ?, ?)";
        // One transaction covers the whole batch, so an exception on any row, such as a null
        // element, rolls back every row inserted in this call.
        db.beginTransaction();
        try {
            for (CardInfo cardInfo : list) {
                // Placeholders are matched by position, so this array must follow the column list
                // above exactly.
                db.execSQL(sql, new Object[]{cardInfo.getPersonId(), cardInfo.getPersonName(), cardInfo.getTtsName(), cardInfo.getIdentity(),
                        cardInfo.getInnerCode(), cardInfo.getOuterCode(), cardInfo.getOrganId(), cardInfo.getOrganName(), cardInfo.getSchoolId()});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
    }

}
