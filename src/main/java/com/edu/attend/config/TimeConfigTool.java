package com.edu.attend.config;

import com.edu.attend.db.dao.TimeConfigDao;
import com.edu.attend.domain.TimeConfig;

import java.util.List;

/**
 * Caches the attendance time configs from TimeConfigDao in a static list. Both methods are
 * synchronized on the class, so loading and replacing never interleave.
 */
public abstract class TimeConfigTool {

    private static List<TimeConfig> configs;

    /**
     * 获取所有考勤时间配置
     *
     * @return
     */
    public synchronized static List<TimeConfig> loadConfig() {
        if (configs == null) {
            TimeConfigDao configDao = new TimeConfigDao();
            // The database is queried only while the cache is null; refreshConfigs swaps the list
            // without touching the database.
            configs = configDao.queryAll();
        }
        return TimeConfigTool.configs;
    }

    /**
     * 更新时间配置
     *
     * @param configs
     */
    public synchronized static void refreshConfigs(List<TimeConfig> configs) {
        TimeConfigTool.configs = configs;
    }
}
