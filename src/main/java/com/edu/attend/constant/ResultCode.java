/*
 * Defines negative integer result codes for server, request, device registration, signature,
 * timestamp and campus card failures.
 */
package com.edu.attend.constant;

public interface ResultCode {

    /**
     * 服务器错误
     */
    int SERVER_ERROR = -1;

    /**
     * 请求错误
     */
    int INVALID_REQUEST = -2;

    /**
     * 设备未登记
     */
    int DEVICE_UNREGISTERED = -3;

    /**
     * 签名无效
     */
    int INVALID_SIGNATURE = -4;

    /**
     * 时间无效
     */
    int INVALID_TIMESTAMP = -5;

    /**
     * 校园卡无效
     */
    int INVALID_CARD = -6;

}
