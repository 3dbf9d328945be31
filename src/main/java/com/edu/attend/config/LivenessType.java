package com.edu.attend.config;

/**
 * <p>活体类型</p>
 */
public interface LivenessType {

    /**
     * 双眼睁闭
     */
    int DOUBLE_EYE = 0;

    /**
     * 单眼睁闭
     */
    int SINGLE_EYE = 1;

    /**
     * 关闭
     */
    int CLOSE = 2;

}
