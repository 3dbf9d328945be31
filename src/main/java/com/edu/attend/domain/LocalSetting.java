/*
 * Mutable bean of per-device settings: which RGB and heat-source camera ids to open, rotation
 * degrees for each camera's data and preview, the serial port path for temperature readings, a
 * voice box flag, and flags for mirroring the preview and for swapping or mirroring face-frame
 * coordinates. It holds no logic; each getter returns exactly what its setter last stored, or the
 * field's initial value.
 */
package com.edu.attend.domain;

public class LocalSetting {

    /** 语音是否开启盒子*/
    private Integer voiceBox = 0;

    /** rgb摄像头id*/
    private Integer rgbCameraId = null;

    /** 温度usb转串口*/
    private String tempPort = "/dev/ttyS1";

    /** rgb摄像头数据旋转*/
    private Integer rgbCameraDataDegree;
    /** rgb摄像头预览旋转*/
    private Integer rgbCameraPreviewDegree;

    /** 热源摄像头id*/
    private Integer redCameraId = null;

    /** 热源摄像头数据旋转*/
    private Integer redCameraDataDegree;
    /** 热源摄像头预览旋转*/
    private Integer redCameraPreviewDegree;

    /** 是否镜像预览视频流*/
    private boolean videoMirror = false;
    /** 是否调换人脸框宽度高度*/
    private boolean faceFrameWidthHeightSwitch = false;
    /** 是否调换预览宽度高度*/
    private boolean previewWidthHeightSwitch = false;
    /** 人脸框坐标是否水平镜像 */
    private boolean faceFrameHorizontalMirror = false;
    /** 人脸框坐标是否垂直镜像 */
    private boolean faceFrameVerticalMirror = false;

    /**
     * Starts at 0, unlike the other Integer fields, which start as null; it becomes null only if
     * setVoiceBox is given null.
     */
    public Integer getVoiceBox() {
        return voiceBox;
    }

    public void setVoiceBox(Integer voiceBox) {
        this.voiceBox = voiceBox;
    }

    /**
     * Returns null until setRgbCameraId is called, so unboxing it to int before then throws
     * NullPointerException.
     */
    public Integer getRgbCameraId() {
        return rgbCameraId;
    }

    public void setRgbCameraId(Integer rgbCameraId) {
        this.rgbCameraId = rgbCameraId;
    }

    /**
     * Defaults to the path /dev/ttyS1 until replaced; the setter stores any string, including
     * null, without checking it.
     */
    public String getTempPort() {
        return tempPort;
    }

    public void setTempPort(String tempPort) {
        this.tempPort = tempPort;
    }

    /**
     * Both RGB rotation values start as null, not 0, so a reader has to supply its own default
     * when none was set.
     */
    public Integer getRgbCameraDataDegree() {
        return rgbCameraDataDegree;
    }

    public void setRgbCameraDataDegree(Integer rgbCameraDataDegree) {
        this.rgbCameraDataDegree = rgbCameraDataDegree;
    }

    public Integer getRgbCameraPreviewDegree() {
        return rgbCameraPreviewDegree;
    }

    public void setRgbCameraPreviewDegree(Integer rgbCameraPreviewDegree) {
        this.rgbCameraPreviewDegree = rgbCameraPreviewDegree;
    }

    /**
     * Follows the same null-until-set rule as the RGB camera id.
     */
    public Integer getRedCameraId() {
        return redCameraId;
    }

    public void setRedCameraId(Integer redCameraId) {
        this.redCameraId = redCameraId;
    }

    public Integer getRedCameraDataDegree() {
        return redCameraDataDegree;
    }

    public void setRedCameraDataDegree(Integer redCameraDataDegree) {
        this.redCameraDataDegree = redCameraDataDegree;
    }

    public Integer getRedCameraPreviewDegree() {
        return redCameraPreviewDegree;
    }

    public void setRedCameraPreviewDegree(Integer redCameraPreviewDegree) {
        this.redCameraPreviewDegree = redCameraPreviewDegree;
    }

    /**
     * The five boolean flags all start false, so a fresh instance applies no mirroring and no
     * width/height swap.
     */
    public boolean isVideoMirror() {
        return videoMirror;
    }

    public void setVideoMirror(boolean videoMirror) {
        this.videoMirror = videoMirror;
    }

    public boolean isFaceFrameWidthHeightSwitch() {
        return faceFrameWidthHeightSwitch;
    }

    public void setFaceFrameWidthHeightSwitch(boolean faceFrameWidthHeightSwitch) {
        this.faceFrameWidthHeightSwitch = faceFrameWidthHeightSwitch;
    }

    public boolean isPreviewWidthHeightSwitch() {
        return previewWidthHeightSwitch;
    }

    public void setPreviewWidthHeightSwitch(boolean previewWidthHeightSwitch) {
        this.previewWidthHeightSwitch = previewWidthHeightSwitch;
    }

    public boolean isFaceFrameHorizontalMirror() {
        return faceFrameHorizontalMirror;
    }

    public void setFaceFrameHorizontalMirror(boolean faceFrameHorizontalMirror) {
        this.faceFrameHorizontalMirror = faceFrameHorizontalMirror;
    }

    public boolean isFaceFrameVerticalMirror() {
        return faceFrameVerticalMirror;
    }

    public void setFaceFrameVerticalMirror(boolean faceFrameVerticalMirror) {
        this.faceFrameVerticalMirror = faceFrameVerticalMirror;
    }
}
