/*
 * Carries a device's identity and settings through plain getters and setters. Every field is a
 * boxed type, so each can be null, and several field comments give null its own meaning.
 */
package com.edu.attend.domain;

/**
 * 设备信息：注册应答、MQTT注册消息与 device.cache 的内容
 */
public class AttendDevice {

    /** 设备序列号*/
    private String serialNo;

    /** 设备名称*/
    private String name;

    /** 设备类型，2：校车*/
    private Integer type;

    /** 是否拍照，空或1：拍照*/
    private Integer takePhoto;

    /** 推送类型，空或0：全部，1：学生，2：教师*/
    private Integer pushType;

    /** 配置更新时间，空时同步配置*/
    private Long configUpdateTime;

    /** 学校ID*/
    private Long schoolId;

    /** 是否支持测温，1：支持*/
    private Integer tempSupport;

    /** 活体类型，0：红外双目，1：RGB，其它：关闭*/
    private Integer livenessType;

    /** 语音是否重复，1：重复*/
    private Integer speakRepeat;

    /** 人脸比对阈值*/
    private Float detectThreshold;

    /** 界面风格，0：大屏，1：简洁，其它：手机*/
    private Integer uiStyle;

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Compare the value with equals rather than ==, which tests identity between Integer objects.
     */
    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    /**
     * Can return null, which the field's rule counts as taking photos, so a check against 1 alone
     * misses that case; unboxing null into an int throws NullPointerException.
     */
    public Integer getTakePhoto() {
        return takePhoto;
    }

    public void setTakePhoto(Integer takePhoto) {
        this.takePhoto = takePhoto;
    }

    public Integer getPushType() {
        return pushType;
    }

    public void setPushType(Integer pushType) {
        this.pushType = pushType;
    }

    public Long getConfigUpdateTime() {
        return configUpdateTime;
    }

    public void setConfigUpdateTime(Long configUpdateTime) {
        this.configUpdateTime = configUpdateTime;
    }

    /**
     * Long rather than long, so a device with no school set reads as null, not 0.
     */
    public Long getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(Long schoolId) {
        this.schoolId = schoolId;
    }

    public Integer getTempSupport() {
        return tempSupport;
    }

    public void setTempSupport(Integer tempSupport) {
        this.tempSupport = tempSupport;
    }

    public Integer getLivenessType() {
        return livenessType;
    }

    public void setLivenessType(Integer livenessType) {
        this.livenessType = livenessType;
    }

    public Integer getSpeakRepeat() {
        return speakRepeat;
    }

    public void setSpeakRepeat(Integer speakRepeat) {
        this.speakRepeat = speakRepeat;
    }

    /**
     * Float rather than float, so an unset threshold stays null instead of 0.0.
     */
    public Float getDetectThreshold() {
        return detectThreshold;
    }

    public void setDetectThreshold(Float detectThreshold) {
        this.detectThreshold = detectThreshold;
    }

    /**
     * Any value other than 0 and 1 selects the phone layout, so an unknown style falls back to it
     * rather than failing.
     */
    public Integer getUiStyle() {
        return uiStyle;
    }

    public void setUiStyle(Integer uiStyle) {
        this.uiStyle = uiStyle;
    }
}
