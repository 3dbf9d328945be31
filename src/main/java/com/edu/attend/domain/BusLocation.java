/*
 * Plain bean for one school bus position fix: device number, longitude and latitude, fix time and
 * school.
 */
package com.edu.attend.domain;

import java.util.Date;

/**
 * 校车位置信息
 */
public class BusLocation {

    /** 设备编号*/
    private String deviceNo;

    /** 经度*/
    private Double longitude;

    /** 纬度*/
    private Double latitude;

    /** 定位时间*/
    private Date signTime;

    /** 学校ID*/
    private Long schoolId;

    public String getDeviceNo() {
        return deviceNo;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    /**
     * Boxed Double, so a missing coordinate is null rather than 0.0.
     */
    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Date getSignTime() {
        return signTime;
    }

    /**
     * Stores the given Date object itself, not a copy, so later changes the caller makes to it
     * show here too.
     */
    public void setSignTime(Date signTime) {
        this.signTime = signTime;
    }

    public Long getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(Long schoolId) {
        this.schoolId = schoolId;
    }
}
