package com.edu.attend.constant;

/**
 * 设备类型
 */
public interface DeviceType {

    /**
     * 刷卡设备
     */
    public static final int CARD = 0;

    /**
     * 人脸设备
     */
    public static final int FACE = 1;
}
