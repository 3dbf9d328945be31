/*
 * Plain data holder for one detected face. The box corners and score are fixed by the constructor.
 * The quality, pose and state fields and the flat landmark list are filled afterwards, through
 * public field writes or setLandmark. The width and height helpers work out the face size from the
 * box corners.
 */
package com.dorteto.deblocks.jnis;

import java.util.ArrayList;

/**
 * Face record of libAiCore: faceDetect* builds one per face with the constructor and fills the
 * rest; the feature, liveness and state calls read it back.
 */
public class FaceInfo {
    //人脸框
    public float x0;
    public float y0;
    public float x1;
    public float y1;
    //检测人脸分数
    public float score;
    //模糊度、亮度评分
    public float blur;
    public float light;
    //人脸质量关键点评分
    public float lmExScore;
    //欧拉角数据
    public float yaw;
    public float pitch;
    public float roll;
    //口罩、头罩、眼睛状态
    public int mask;
    public int helmet;
    public int eyeStatus;
    //1 跟踪的人脸
    public int track;
    //俯仰视，歪头，正常
    public int headState;
    //10 个值，x,y 交替：两眼、鼻尖、两嘴角
    public ArrayList<Float> landmarks = new ArrayList<>();

    public FaceInfo(float x0, float y0, float x1, float y1, float score) {
        this.x0 = x0;
        this.y0 = y0;
        this.x1 = x1;
        this.y1 = y1;
        this.score = score;
    }

    /**
     * Index 2k gives the x of point k and 2k+1 gives its y. An index past the values filled so far
     * throws from ArrayList.get.
     */
    public float getLandmark(int index) {
        return landmarks.get(index);
    }

    /**
     * Appends, so call order decides each value's index.
     */
    public void setLandmark(float value) {
        landmarks.add(value);
    }

    public float getBlur() {
        return blur;
    }

    public float getLight() {
        return light;
    }

    /**
     * Example: x0 10 and x1 110 give 100. The corners are not ordered, so an x1 below x0 gives a
     * negative width.
     */
    public float getFaceWidth() {
        return x1 - x0;
    }

    public float getFaceHeight() {
        return y1 - y0;
    }
}
