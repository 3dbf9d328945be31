/*
 * Face library entry from DataRequestUtils.updateFace: PersonInfo's person fields plus a record
 * id, faceId and faceUrl, all filled by Gson by field name.
 */
package com.edu.attend.domain;

/**
 * 人脸信息
 */
public class FaceInfo extends PersonInfo {

    /** 记录ID*/
    private Long id;

    /** 人脸ID（人脸库用户名）*/
    private String faceId;

    /** 人脸照片地址*/
    private String faceUrl;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFaceId() {
        return faceId;
    }

    public void setFaceId(String faceId) {
        this.faceId = faceId;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
    }
}
