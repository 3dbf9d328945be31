/*
 * Holds the string names for the card-swipe and face attendance modes.
 */
package com.edu.attend.constant;

public interface AttendMode {

    /**
     * 刷卡模式
     */
    String MODE_CARD = "card";

    /**
     * 人脸模式
     */
    String MODE_FACE = "face";
}
