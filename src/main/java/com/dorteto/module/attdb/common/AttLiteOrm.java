/*
 * Opens and caches one LiteOrm database per tag, each stored as <tag>.db inside a folder named
 * after the tag. It refuses a new database once the summed count over all cached tags goes past
 * DbConstants.COUNT. getInstance builds the config through getConfig and caches the new instance
 * first, so getDbCount already includes it when the total is checked.
 */
package com.dorteto.module.attdb.common;

import com.dorteto.base.module.log.LogUtils;
import com.dorteto.module.attdb.DbManager;
import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.DataBaseConfig;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class AttLiteOrm {
    private static DataBaseConfig dataBaseConfig;
    private static Map<String, LiteOrm> attLiteOrmMap = new HashMap<>();

    public static DataBaseConfig getConfig(String tag) {
        // Each call replaces the shared static config, so the field holds whichever tag was
        // configured last.
        dataBaseConfig = new DataBaseConfig(DbManager.getContext());
        dataBaseConfig.debugged = DbConstants.DEBUG; //是否打印日志
        dataBaseConfig.dbName = DbConstants.getDbPath(tag) + File.separator + tag + ".db";
        return dataBaseConfig;
    }

    public static LiteOrm getInstance(String tag) {
        LiteOrm attLiteOrm = attLiteOrmMap.get(tag);
        if (attLiteOrm == null) {
            attLiteOrm = LiteOrm.newSingleInstance(getConfig(tag));
            attLiteOrmMap.put(tag, attLiteOrm);
            // With COUNT at 2000, cached tags summing to 2001 make this call return null, while a
            // sum of exactly 2000 passes.
            long allCount = getDbCount();
            if (allCount > DbConstants.COUNT) {
                // Closed and dropped from the cache on failure, so the next call tries to open it
                // again.
                attLiteOrm.close();
                attLiteOrmMap.remove(tag);
                LogUtils.e(DbConstants.HEAD, "init db fail , all init count is " + allCount + " max db count is " + DbConstants.COUNT);
                return null;
            } else {
                return attLiteOrmMap.get(tag);
            }
        }
        return attLiteOrm;
    }

    public static long getDbCount() {
        long num = 0;
        for (String tag : attLiteOrmMap.keySet()) {
            num += DbManager.queryCount(tag);
        }
        return num;
    }
}
