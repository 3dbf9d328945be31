/*
 * Keeps the OBS connection settings in the private "obs" SharedPreferences file with a static
 * cached copy, and starts ObsKit from them. getObsConfig loads lazily. refreshObsConfig caches and
 * persists a new config, then calls initializeObs, which initializes ObsKit only when an access
 * key (getAk) is present.
 */
package com.edu.attend.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.edu.attend.obs.ObsConfig;
import com.edu.attend.obs.ObsKit;
import com.edu.attend.utils.PreferencesUtils;
import com.edu.attend.utils.StringUtils;

/**
 * OBS配置类
 *
 */
public class ObsConfigTool {

    /**
     * 配置文件
     */
    private static final String OBS_PREFERENCE_NAME = "obs";

    private static ObsConfig obsConfig;


    private ObsConfigTool() {
    }

    /**
     * 获取OBS配置
     *
     * @param context
     * @return
     */
    public static ObsConfig getObsConfig(Context context) {
        if (obsConfig == null) {
            obsConfig = loadObsConfig(context);
        }
        return obsConfig;
    }

    /**
     * 加载系统配置文件
     *
     * @param context
     * @return
     */
    public static ObsConfig loadObsConfig(Context context) {
        ObsConfig config = null;
        SharedPreferences preferences = context.getSharedPreferences(
                OBS_PREFERENCE_NAME, Context.MODE_PRIVATE);

        // An empty preferences file means nothing has been saved yet, so null is returned rather
        // than an object mapped from no values.
        if (preferences != null && !preferences.getAll().isEmpty()) {
            config = PreferencesUtils.read(preferences, ObsConfig.class);
        }
        return config;
    }


    /**
     * 更新OBS配置
     *
     * @param context
     * @param config
     */
    public static void refreshObsConfig(Context context, ObsConfig config) {
        if (config != null) {
            // A null config is ignored and leaves both the cached and the stored config unchanged.
            obsConfig = config;
        } else {
            return;
        }

        SharedPreferences preferences = context.getSharedPreferences(
                OBS_PREFERENCE_NAME, Context.MODE_PRIVATE);
        PreferencesUtils.write(preferences, obsConfig);

        // Runs after the write, so ObsKit is started from the config just stored.
        initializeObs(context);
    }

    /**
     * 如果当前OBS配置不是空，则进行初始化
     *
     * @param context
     */
    public static void initializeObs(Context context) {
        final ObsConfig config = getObsConfig(context);
        if (config != null && !StringUtils.isBlank(config.getAk())) {
            ObsKit.initialize(obsConfig);
        }
    }
}
