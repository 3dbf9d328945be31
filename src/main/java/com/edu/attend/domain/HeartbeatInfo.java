/*
 * Device status snapshot: device number and type, Android and app versions, and the time the
 * configuration was last updated. Every field is boxed and starts null; nothing here fills or
 * checks it, so a value the caller never sets stays null.
 */
package com.edu.attend.domain;

/**
 * 心跳信息
 */
public class HeartbeatInfo {

    /** 设备编号*/
    private String deviceNo;

    /** 设备类型*/
    private Integer deviceType;

    /** Android版本*/
    private String androidVersion;

    /** 应用版本号*/
    private Integer appVersionCode;

    /** 应用版本名称*/
    private String appVersionName;

    /** 配置更新时间*/
    private Long configUpdateTime;

    public String getDeviceNo() {
        return deviceNo;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public Integer getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(Integer deviceType) {
        this.deviceType = deviceType;
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    /**
     * The app version is kept twice: appVersionCode as a number that can be compared directly,
     * appVersionName as display text.
     */
    public Integer getAppVersionCode() {
        return appVersionCode;
    }

    public void setAppVersionCode(Integer appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    /**
     * configUpdateTime is a Long with no unit stated here; compare it only with values produced
     * the same way.
     */
    public Long getConfigUpdateTime() {
        return configUpdateTime;
    }

    public void setConfigUpdateTime(Long configUpdateTime) {
        this.configUpdateTime = configUpdateTime;
    }
}
