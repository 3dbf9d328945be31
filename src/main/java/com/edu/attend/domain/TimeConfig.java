/*
 * One attendance period from DataRequestUtils.updateTimeConfig: start and end times of day as text
 * plus its welcome text, filled by Gson by field name.
 */
package com.edu.attend.domain;

/**
 * 考勤时段配置
 */
public class TimeConfig {

    /** 开始时间，HH:mm:ss*/
    private String startTime;

    /** 结束时间，HH:mm:ss*/
    private String endTime;

    /** 欢迎语*/
    private String welcomeText;

    /**
     * Both times are strings; nothing here parses them or checks that start comes before end.
     */
    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getWelcomeText() {
        return welcomeText;
    }

    public void setWelcomeText(String welcomeText) {
        this.welcomeText = welcomeText;
    }
}
