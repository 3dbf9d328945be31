/*
 * One attendance event as sent to the server: DataRequestUtils.uploadCheckInfo turns it into JSON
 * with Gson and posts it as the "data" form field, so each field name is a JSON key and renaming a
 * field changes what the server receives. All fields are boxed, so anything left unset stays null
 * and Gson leaves it out of the JSON rather than sending a zero.
 */
package com.edu.attend.domain;

/**
 * 考勤记录，上传服务器的内容
 */
public class CheckInfo {

    /** 记录ID*/
    private Integer id;

    /** 人员ID*/
    private Long personId;

    /** 人员姓名*/
    private String personName;

    /** 班级（组织）ID*/
    private Long organId;

    /** 班级（组织）名称*/
    private String organName;

    /** 设备编号*/
    private String deviceNo;

    /** 设备名称*/
    private String deviceName;

    /** 身份，0：学生，1：教师*/
    private Integer identity;

    /** 考勤类型，0：人脸，1：卡*/
    private Integer attendType;

    /** 卡内码*/
    private String innerCode;

    /** 卡外码*/
    private String outerCode;

    /** 人脸ID*/
    private String faceId;

    /** 照片地址*/
    private String picture;

    /** 考勤时间，yyyy-MM-dd HH:mm:ss*/
    private String attendTime;

    /** 体温*/
    private Double temperature;

    /** 推送标志，0或1*/
    private Integer pushFlag;

    /** 学校ID*/
    private Long schoolId;

    /**
     * id is an Integer while personId, organId and schoolId are Long, the same types PersonInfo
     * uses, so those values can be copied across from a matched card or face without conversion.
     */
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public Long getOrganId() {
        return organId;
    }

    public void setOrganId(Long organId) {
        this.organId = organId;
    }

    public String getOrganName() {
        return organName;
    }

    public void setOrganName(String organName) {
        this.organName = organName;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public Integer getIdentity() {
        return identity;
    }

    public void setIdentity(Integer identity) {
        this.identity = identity;
    }

    /**
     * attendType is a plain numeric code; nothing here checks that the faceId or card codes
     * matching the chosen type are actually set.
     */
    public Integer getAttendType() {
        return attendType;
    }

    public void setAttendType(Integer attendType) {
        this.attendType = attendType;
    }

    public String getInnerCode() {
        return innerCode;
    }

    public void setInnerCode(String innerCode) {
        this.innerCode = innerCode;
    }

    public String getOuterCode() {
        return outerCode;
    }

    public void setOuterCode(String outerCode) {
        this.outerCode = outerCode;
    }

    public String getFaceId() {
        return faceId;
    }

    public void setFaceId(String faceId) {
        this.faceId = faceId;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    /**
     * attendTime is text, not a Date; DateUtils.formatWithDefaultPattern yields this zero-padded
     * layout, in which text order equals time order, so records can be sorted or compared as
     * strings.
     */
    public String getAttendTime() {
        return attendTime;
    }

    public void setAttendTime(String attendTime) {
        this.attendTime = attendTime;
    }

    public Double getTemperature() {
        return temperature;
    }

    public void setTemperature(Double temperature) {
        this.temperature = temperature;
    }

    /**
     * pushFlag is only a marker carried in the record and is serialized along with the rest when
     * uploaded.
     */
    public Integer getPushFlag() {
        return pushFlag;
    }

    public void setPushFlag(Integer pushFlag) {
        this.pushFlag = pushFlag;
    }

    public Long getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(Long schoolId) {
        this.schoolId = schoolId;
    }
}
