package com.edu.attend.constant;

/**
 * 考勤方式
 *
 */
public interface AttendType {

    /**
     * 人脸考勤
     */
    int FACE_DETECT= 0;

    /**
     * 刷卡考勤
     */
    int CARD = 1;
}
