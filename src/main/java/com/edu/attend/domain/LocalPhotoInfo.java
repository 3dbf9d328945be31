/*
 * Locally captured photo record: when it was taken, where the image file sits on the device, and
 * its OBS object path.
 */
package com.edu.attend.domain;

/**
 * 本地抓拍照片记录
 */
public class LocalPhotoInfo {

    /** 记录ID*/
    private Integer id;

    /** 抓拍时间（毫秒）*/
    private Long checkTime;

    /** 本地照片路径*/
    private String picUrl;

    /** OBS对象路径*/
    private String obsUri;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * checkTime is milliseconds held as a Long, unlike CheckInfo.attendTime, which is formatted
     * text.
     */
    public Long getCheckTime() {
        return checkTime;
    }

    public void setCheckTime(Long checkTime) {
        this.checkTime = checkTime;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getObsUri() {
        return obsUri;
    }

    public void setObsUri(String obsUri) {
        this.obsUri = obsUri;
    }
}
