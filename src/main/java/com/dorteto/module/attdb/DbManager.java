/*
 * Static facade over the user table: init must succeed once, after which every data operation
 * checks INIT_STATUS and dbInterface and forwards to a LiteOrmDbInterface with the caller's path.
 * Before init those operations log an error and return a fallback instead of throwing: -1 for
 * insert and update, 0 for deletes, counts and getNextID, and null for queries and getLiteOrm.
 * init writes the shared DbConstants.DB_DIR and creates the database directories, while setDebug
 * and setDbCount write other DbConstants fields.
 */
package com.dorteto.module.attdb;

import android.content.Context;

import com.dorteto.base.module.log.LogUtils;
import com.dorteto.base.module.utils.FileUtils;
import com.dorteto.module.attdb.bean.User;
import com.dorteto.module.attdb.common.AttLiteOrm;
import com.dorteto.module.attdb.common.DbConstants;
import com.litesuits.orm.LiteOrm;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户表操作类
 */

public class DbManager {

    private static final String LOG_DB_TAG = "ATT_DB";

    private static Context mContext = null;
    private static DbInterface dbInterface;
    /**
     * Set only after the directories exist and dbInterface is assigned, so a failed init can be
     * retried; it is never cleared.
     */
    private static boolean INIT_STATUS = false;

    /**
     * Null until init succeeds.
     */
    public static Context getContext() {
        return mContext;
    }

    /**
     * 初始化内部存储路径
     *
     * @param context     android Context
     * @param path        数据库绝对路径，不能为空
     * @param dataVersion 数据库版本
     * @return status < 1: 数据库初始化失败
     */
    public static int init(Context context, String path, String dataVersion) {
        // A null path throws NullPointerException here, because only context is checked for null.
        if (context == null || path.isEmpty()) {
            LogUtils.e(LOG_DB_TAG, "init db fail : Context is null Or Path is empty");
            return -1;
        }

        // A repeated call reports success without applying the new path or dataVersion.
        if (INIT_STATUS) {
            LogUtils.e(LOG_DB_TAG, "has init before");
            return 1;
        }

        // Written before the directories are created, so it keeps the new value even when init
        // then returns -1.
        DbConstants.DB_DIR = path;
        // both directories are always created, even if the first one fails
        boolean dirCreated = FileUtils.createOrExistsDir(path);
        boolean dbDirCreated = FileUtils.createOrExistsDir(DbConstants.getDbPath(dataVersion));
        if (!dirCreated || !dbDirCreated) {
            LogUtils.e(LOG_DB_TAG, "init db dir failed");
            return -1;
        }

        dbInterface = new LiteOrmDbInterface();
        mContext = context;

        // The returned instance is discarded; every later operation resolves its own instance from
        // its path argument.
        AttLiteOrm.getInstance(dataVersion);
        INIT_STATUS = true;
        LogUtils.i(LOG_DB_TAG, "init db success");
        return 1;
    }

    /**
     * open debug mode case
     */
    public static void setDebug(boolean debug) {
        // Writes the shared DbConstants flag and works before init as well.
        DbConstants.DEBUG = debug;
    }

    /**
     * insert user
     *
     * @param bean 人员信息
     * @return 用户数据库id
     */
    public static long insert(User bean, String path) {
        // Returns -1 before init; after init, -1 also comes back when AttLiteOrm has no instance
        // for path.
        if (INIT_STATUS && dbInterface != null) {
            return dbInterface.userInsert(bean, path);
        } else {
            LogUtils.e(LOG_DB_TAG, "not init db service");
            return -1;
        }

    }

    /**
     * delete user
     */
    public static int deleteByUser(User user, String path) {
        if (INIT_STATUS && dbInterface != null) {
            return dbInterface.deleteByUserBean(user, path);
        } else {
            LogUtils.e(LOG_DB_TAG, "not init db service");
            return 0;
        }

    }

    /**
     * 批量删除用户
     */
    public static int deleteByUser(List<User> user, String path) {
        // Deletes the whole list in one LiteOrm call, and returns 0 before init.
        if (INIT_STATUS && dbInterface != null) {
            return dbInterface.deleteByUserBean(user, path);
        } else {
            LogUtils.e(LOG_DB_TAG, "not init db service");
            return 0;
        }

    }

    /**
     * 删除数据库
     */
    public static int deleteDb(String path) {
        // Removes every User row but keeps the auto-increment counter; call resetDb afterwards so
        // new ids start again from 1.
        if (INIT_STATUS && dbInterface != null) {
            return dbInterface.deleteDb(path);
        } else {
            LogUtils.e(LOG_DB_TAG, "not init db service");
            return 0;
        }

    }

    /**
     * 重置 Sqlite_sequence user_id because after delete dataBase,we need reset user_id
     */
    public static void resetDb(String path) {
        if (INIT_STATUS && dbInterface != null) {
            dbInterface.resetDb(path);
        } else {
            LogUtils.e(LOG_DB_TAG, "not init db service");
        }
    }

    /**
     * 用id来更新用户所有信息
     */
    public static int updateUser(User bean, String path) {
        // Returns -1 before init, matching insert, while the delete methods report 0.
        if (INIT_STATUS && dbInterface != null) {
            return dbInterface.updateUser(bean, path);
        } else {
            LogUtils.e(LOG_DB_TAG, "not init db service");
            return -1;
        }

    }

    /**
     * 统计用户数量
     */
    public static long queryCount(String path) {
        if (INIT_STATUS && dbInterface != null) {
            return dbInterface.queryCount(path);
        } else {
            LogUtils.e(LOG_DB_TAG, "not init db service");
            return 0;
        }

    }


    /**
     * 根据用户的userId 查找数据库
     * 注意这个方法的返回值是ArrayList，有的时候获得空值，容易产生空指针异常
     */
    public static ArrayList<User> queryByUserId(String userId, String path) {
        if (INIT_STATUS && dbInterface != null) {
            return dbInterface.queryByUserId(userId, path);

        } else {
            LogUtils.e(LOG_DB_TAG, "not init db service");
            return null;
        }

    }

    /**
     * 根据id ,查找单个user
     */
    public static ArrayList<User> queryById(String id, String path) {
        if (INIT_STATUS && dbInterface != null) {
            return dbInterface.queryById(id, path);
        } else {
            LogUtils.e(LOG_DB_TAG, "not init db service");
            return null;
        }

    }

    /**
     * 通过用户名去进行查询
     */
    public static ArrayList<User> queryByName(String name, String path) {
        if (INIT_STATUS && dbInterface != null) {
            return dbInterface.queryByName(name, path);
        } else {
            LogUtils.e(LOG_DB_TAG, "not init db service");
            return null;
        }

    }


    /**
     * 查询出所有的用户信息
     */
    public static List<User> queryAll(String path) {
        if (INIT_STATUS && dbInterface != null) {
            return dbInterface.queryAll(path);
        } else {
            LogUtils.e(LOG_DB_TAG, "not init db service");
            return null;
        }

    }

    /**
     * 获取下一个用户的Id
     */
    public static long getNextID(String path) {
        // Returns 0 before init, which callers can tell apart from the 1 returned for an empty
        // table.
        if (INIT_STATUS && dbInterface != null) {
            return dbInterface.getNextID(path);
        } else {
            LogUtils.e(LOG_DB_TAG, "not init db service");
            return 0;
        }

    }

    /**
     * 获取LiteOrm对象，方便用户使用某些未知方法：
     */
    public static LiteOrm getLiteOrm(String path) {
        if (INIT_STATUS && dbInterface != null) {
            // Unlike the other operations, this creates the database directory for path first,
            // passing path to getDbPath the way init passes dataVersion.
            if (FileUtils.createOrExistsDir(DbConstants.getDbPath(path))) {
                return dbInterface.getLiteOrm(path);
            } else {
                LogUtils.e(LOG_DB_TAG, "init db dir failed " + path);
                return null;
            }
        } else {
            LogUtils.e(LOG_DB_TAG, "not init db service");
            return null;
        }

    }


    public static void setDbCount(int count) {
        // Caps how many distinct paths get an ORM; operations on a further path return the same
        // values as before init.
        DbConstants.COUNT = count;
    }
}
