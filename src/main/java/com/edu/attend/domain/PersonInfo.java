/*
 * Person fields shared by CardInfo and FaceInfo, so both the card and the face lists from
 * DataRequestUtils are filled by Gson from the same JSON keys. A matched card or face therefore
 * gives the same person, class and school data to a CheckInfo, which repeats personId, personName,
 * identity, organId, organName and schoolId with the same types.
 */
package com.edu.attend.domain;

/**
 * 人员信息，刷卡与人脸信息的父类
 */
public class PersonInfo {

    /** 人员ID*/
    private Long personId;

    /** 人员姓名*/
    private String personName;

    /** 播报姓名，空时播报人员姓名*/
    private String ttsName;

    /** 身份，0：学生，1：教师*/
    private Integer identity;

    /** 班级（组织）ID*/
    private Long organId;

    /** 班级（组织）名称*/
    private String organName;

    /** 学校ID*/
    private Long schoolId;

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

    /**
     * Returns the raw value, possibly null; the fallback to personName is left to callers.
     */
    public String getTtsName() {
        return ttsName;
    }

    public void setTtsName(String ttsName) {
        this.ttsName = ttsName;
    }

    public Integer getIdentity() {
        return identity;
    }

    public void setIdentity(Integer identity) {
        this.identity = identity;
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

    public Long getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(Long schoolId) {
        this.schoolId = schoolId;
    }
}
