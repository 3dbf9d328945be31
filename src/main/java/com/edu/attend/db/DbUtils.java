/*
 * Builds the SQLite table definitions and manages a swap of the five configuration tables: time
 * slots, classes, cards, faces and banners. createConfigTempTable builds empty copies of them with
 * a _TEMP suffix. renameConfigTempTable then drops each live table and renames its copy into
 * place, and dropConfigTempTable discards the copies. The local photo and check record tables are
 * only built under their fixed names, so a config swap never touches them.
 */
package com.edu.attend.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库工具类
 */

public abstract class DbUtils {

    //建表语句前缀
    private static final String CREATE_TABLE_START_SQL = "CREATE TABLE IF NOT EXISTS ";

    //主键自增字段
    private static final String CREATE_TABLE_PRIMIRY_SQL = " integer primary key autoincrement, ";

    //照片本地保存表
    public static final String TBL_LOCAL_PHOTO = "TBL_LOCAL_PHOTO";

    //班级信息表
    public static final String TBL_CLASS_INFO = "TBL_CLASS_INFO";

    //校园卡信息表
    public static final String TBL_CARD_INFO = "TBL_CARD_INFO";

    //门禁人脸信息表
    public static final String TBL_FACE_INFO = "TBL_FACE_INFO";

    //考勤记录表
    public static final String TBL_CHECK_INFO = "TBL_CHECK_INFO";

    //广告信息表
    public static final String TBL_BANNER = "TBL_BANNER";

    //显示设置
    public static final String TBL_TIME_CONFIG = "TBL_TIME_CONFIG";

    /**
     * 创建配置信息临时表：当前时段，班级信息，考勤人员信息，广告信息
     */
    public static void createConfigTempTable() {
        // Each method pairs openDatabase with closeDatabase in finally, so the close runs even
        // when a statement throws.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.beginTransaction();
        try {
            // Clears leftover copies first; because the CREATE statements use IF NOT EXISTS, a
            // stale temp table would otherwise be kept with its old rows.
            dropConfigTempTable();
            db.execSQL(getTimeConfigTableSql(buildTempTableName(TBL_TIME_CONFIG)));
            db.execSQL(getClassInfoTableSql(buildTempTableName(TBL_CLASS_INFO)));
            db.execSQL(getCardInfoTableSql(buildTempTableName(TBL_CARD_INFO)));
            db.execSQL(getFaceInfoTableSql(buildTempTableName(TBL_FACE_INFO)));
            db.execSQL(getBannerTableSql(buildTempTableName(TBL_BANNER)));
            // Only reached if every CREATE succeeds; otherwise endTransaction rolls the batch
            // back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * 用配置信息临时表替换正式表：当前时段，班级信息，考勤人员信息，广告信息
     */
    public static void renameConfigTempTable() {
        // This list must match the tables built in createConfigTempTable. If a temp table is
        // missing, ALTER TABLE throws and the whole transaction rolls back, including the drops,
        // so the old tables stay.
        String[] tables = new String[]{TBL_TIME_CONFIG, TBL_CLASS_INFO, TBL_CARD_INFO, TBL_FACE_INFO, TBL_BANNER};
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.beginTransaction();
        try {
            // For TBL_BANNER, for example, the live table is dropped and TBL_BANNER_TEMP is
            // renamed to TBL_BANNER; the drop comes first because RENAME fails when the target
            // name already exists.
            for (String tbl : tables) {
                db.execSQL("DROP TABLE IF EXISTS " + tbl);
                db.execSQL(String.format("ALTER TABLE %s RENAME TO %s", buildTempTableName(tbl), tbl));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * 删除配置信息临时表：当前时段，班级信息，考勤人员信息，广告信息
     */
    public static void dropConfigTempTable() {
        // IF EXISTS makes each drop a no-op for copies never built or already renamed into place.
        String[] tables = new String[]{TBL_TIME_CONFIG, TBL_CLASS_INFO, TBL_CARD_INFO, TBL_FACE_INFO, TBL_BANNER};
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.beginTransaction();
        try {
            for (String tbl : tables) {
                db.execSQL("DROP TABLE IF EXISTS " + buildTempTableName(tbl));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * 设置配置临时表
     *
     * @param tableName
     * @return
     */
    public static String buildTempTableName(String tableName) {
        // TBL_CARD_INFO gives TBL_CARD_INFO_TEMP; the create, rename and drop methods all rely on
        // this same mapping.
        return tableName + "_TEMP";
    }

    /**
     * 时段配置表
     *
     * @param tableName
     * @return
     */
    public static String getTimeConfigTableSql(String tableName) {
        // Taking the name lets one definition serve the live table and its copy; for
        // TBL_TIME_CONFIG it yields CREATE TABLE IF NOT EXISTS TBL_TIME_CONFIG( ID_ integer
        // primary key autoincrement,  START_TIME TIME NULL, END_TIME TIME NULL, WELCOME_TEXT
        // VARCHAR NULL).
        return CREATE_TABLE_START_SQL + tableName +
                "( ID_" + CREATE_TABLE_PRIMIRY_SQL +
                " START_TIME TIME NULL, " +
                "END_TIME TIME NULL, " +
                "WELCOME_TEXT VARCHAR NULL)";
    }

    /**
     * 本地照片表
     *
     * @return
     */
    public static String getLocalPhotoTableSql() {
        // Fixed to TBL_LOCAL_PHOTO with no name parameter, since this table is not part of the
        // config swap.
        return CREATE_TABLE_START_SQL + TBL_LOCAL_PHOTO +
                "( ID_" + CREATE_TABLE_PRIMIRY_SQL +
                " CHECK_TIME INTEGER NOT NULL, " +
                "PIC_URL VARCHAR NOT NULL, " +
                "OBS_URI VARCHAR NOT NULL)";
    }

    /**
     * 班级信息表
     *
     * @return
     */
    public static String getClassInfoTableSql(String tableName) {
        // Unlike the other tables it has no ID_ key, and no constraint makes CLASS_ID unique, so
        // duplicate class rows are kept.
        return CREATE_TABLE_START_SQL + tableName +
                "( CLASS_ID INTEGER NOT NULL, " +
                "CLASS_NAME VARCHAR NOT NULL, " +
                "CHANNEL_ID INTEGER NULL, " +
                "SERIAL_NO VARCHAR NULL)";
    }

    /**
     * 校园卡信息表
     *
     * @return
     */
    public static String getCardInfoTableSql(String tableName) {
        // Both INNER_CODE and OUTER_CODE are required; TTS_NAME is the only nullable column.
        return CREATE_TABLE_START_SQL + tableName +
                "( ID_" + CREATE_TABLE_PRIMIRY_SQL +
                " PERSON_ID INTEGER NOT NULL, " +
                "PERSON_NAME VARCHAR NOT NULL, " +
                "TTS_NAME VARCHAR NULL, " +
                "IDENTITY INTEGER NOT NULL, " +
                "INNER_CODE VARCHAR NOT NULL, " +
                "OUTER_CODE VARCHAR NOT NULL, " +
                "ORGAN_ID INTEGER NOT NULL, " +
                "ORGAN_NAME VARCHAR NOT NULL, " +
                "SCHOOL_ID INTEGER NOT NULL)";
    }

    /**
     * 人脸识别信息表
     *
     * @return
     */
    public static String getFaceInfoTableSql(String tableName) {
        // Same person columns as the card table, but keyed by FACE_ID and FACE_URL, and
        // PERSON_NAME may be null here.
        return CREATE_TABLE_START_SQL + tableName +
                "( ID_" + CREATE_TABLE_PRIMIRY_SQL +
                " FACE_ID VARCHAR NOT NULL, " +
                "FACE_URL VARCHAR NOT NULL, " +
                "PERSON_ID INTEGER NOT NULL, " +
                "PERSON_NAME VARCHAR NULL, " +
                "IDENTITY INTEGER NOT NULL, " +
                "TTS_NAME VARCHAR NULL, " +
                "ORGAN_ID INTEGER NOT NULL, " +
                "ORGAN_NAME VARCHAR NOT NULL, " +
                "SCHOOL_ID INTEGER NOT NULL)";
    }

    /**
     * 创建TBL_CHECK_INFO
     *
     * @return
     */
    public static String getCheckInfoTableSql() {
        // Built only under its fixed name, so records outlive config refreshes; INNER_CODE,
        // OUTER_CODE, FACE_ID, PICTURE, TEMPERATURE and PUSH_FLAG are nullable.
        return CREATE_TABLE_START_SQL + TBL_CHECK_INFO +
                "( ID_" + CREATE_TABLE_PRIMIRY_SQL +
                " PERSON_ID INTEGER NOT NULL, " +
                "PERSON_NAME VARCHAR NOT NULL, " +
                "IDENTITY INTEGER NOT NULL, " +
                "ORGAN_ID INTEGER NOT NULL, " +
                "ORGAN_NAME VARCHAR NOT NULL, " +
                "DEVICE_NO VARCHAR NOT NULL, " +
                "DEVICE_NAME VARCHAR NOT NULL, " +
                "ATTEND_TYPE INTEGER NOT NULL, " +
                "INNER_CODE VARCHAR NULL, " +
                "OUTER_CODE VARCHAR NULL, " +
                "FACE_ID VARCHAR NULL, " +
                "PICTURE VARCHAR NULL, " +
                "ATTEND_TIME VARCHAR NOT NULL, " +
                "TEMPERATURE DOUBLE NULL, " +
                "PUSH_FLAG INTEGER NULL, " +
                "SCHOOL_ID INTEGER NOT NULL)";
    }

    /**
     * Only URL is required; LOCAL_PATH, TITLE and the float SHOW_ORDER may be null.
     */
    public static String getBannerTableSql(String tableName) {
        return CREATE_TABLE_START_SQL + tableName +
                "( ID_" + CREATE_TABLE_PRIMIRY_SQL +
                " URL VARCHAR NOT NULL, " +
                "LOCAL_PATH VARCHAR NULL, " +
                "TITLE VARCHAR NULL, " +
                "SHOW_ORDER FLOAT NULL)";
    }
}
