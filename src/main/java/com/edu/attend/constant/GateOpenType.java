package com.edu.attend.constant;

/**
 * 闸机开启类型
 */

public interface GateOpenType {

    /**
     * 所有人
     */
    int ALL = 0;

    /**
     * 老师
     */
    int TEACHER = 1;

    /**
     * 学生
     */
    int STUDENT = 2;
}
