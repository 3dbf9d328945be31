/*
 * Class entry from DataRequestUtils.updateClass, filled by Gson by field name; the list is later
 * passed to updateCard and updateFace, which send each classId joined by commas as "classIds".
 */
package com.edu.attend.domain;

/**
 * 班级信息
 */
public class ClassInfo {

    /** 班级ID*/
    private Long classId;

    /** 班级名称*/
    private String className;

    /** 音箱通道，空时不播报*/
    private Integer channelId;

    /** 设备序列号*/
    private String serialNo;

    public Long getClassId() {
        return classId;
    }

    public void setClassId(Long classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * channelId is an Integer, so its empty case is null rather than 0.
     */
    public Integer getChannelId() {
        return channelId;
    }

    public void setChannelId(Integer channelId) {
        this.channelId = channelId;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }
}
