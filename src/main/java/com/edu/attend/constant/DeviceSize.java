package com.edu.attend.constant;

/**
 * 设备大小常量
 *
 */
public interface DeviceSize {

    /**
     * 小型设备
     */
    int SMALL = 0;

    /**
     * 中型设备
     */
    int MEDIUM = 1;

    /**
     * 大型设备
     */
    int LARGE = 2;
}
