package com.edu.attend.constant;

/**
 * 应用层常量类
 *
 */
public interface AppConstants {

    /**
     * app使用的目录名称
     */
    String APP_DIR = "zxbaby";
}
