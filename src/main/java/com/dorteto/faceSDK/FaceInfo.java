/*
 * Holds one detected face for callers: its box, quality and brightness scores, landmarks, Euler
 * angles, mask, helmet, eye, head and tracking states, with width and height derived from the box.
 */
package com.dorteto.faceSDK;

import android.graphics.Point;
import android.graphics.Rect;

public class FaceInfo {

    /**
     * getWidth and getHeight read this field directly, so both throw NullPointerException while it
     * is null.
     */
    public Rect rect;
    //卷积人脸质量分
    public float blur = 100;
    //亮度评分
    public float light = 100;
    //人脸关键点
    public Point[] Landmark;
    //检测人脸分数
    public float score = 0;
    //人脸质量关键点评分
    public float lmExScore = -1;
    //欧拉角数据
    public float yaw = 0;
    public float pitch = 0;
    public float roll = 0;
    // 口罩检测状态
    public int mask = 0;
    //头罩检测
    public int helmet = 0;
    //俯仰视，歪头，正常
    public static final int BOW = 3;
    public static final int RISE = 2;
    public static final int RIGHT_DEVIATION = 1;
    public static final int LEFT_DEVIATION = 0;
    public static final int OK = 5;
    public static final int UNNORMAL = 4;
    /**
     * Starts at -1, which matches none of the head-state constants above.
     */
    public int headState = -1;
    public int eyeStatus = 0;

    public int faceState = OK;

    //人脸跟踪ID
    public int trackID = -1;
    //人脸跟踪状态
    public int trackStatus = 0;


    /**
     * For example, left 40 and right 140 give 100. No absolute value is taken, so a box with
     * swapped sides yields a negative width.
     */
    public int getWidth(){
        return rect.right - rect.left;
    }
    public int getHeight(){
        return rect.bottom - rect.top;
    }

}
