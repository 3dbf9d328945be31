package com.edu.attend.constant;

/**
 * 考勤人员身份类型常量
 *
 */
public interface Identity {

    /**
     * 学生
     */
    int IDENTITY_STUDENT = 0;

    /**
     * 教师
     */
    int IDENTITY_TEACHER = 1;
}
