/*
 * Extends the base face data with one face's box corners, quality and pose scores, attribute
 * results and landmark list, each starting from a fixed default. getFloatLandmarks copies the
 * landmark list into a primitive array in a new order, and the width, height and mask helpers
 * derive values from the stored box and cover status.
 */
package com.dorteto.facedetectsdk.bean;

import com.dorteto.facedetectsdk.common.FaceState;

import java.util.ArrayList;

public class DetectBean extends BaseDetectBean {
    public DetectBean() {
    }

    public DetectBean(float x0, float y0, float x1, float y1) {
        this.x0 = x0;
        this.y0 = y0;
        this.x1 = x1;
        this.y1 = y1;
    }

    public float light = 100.0f;
    public float blur = 100.0f;
    public float netBlur = 0f;
    public float QFBlur = 0f;
    public float fdScore = 1.0f;
    public float coverStatus = -1.0f;
    public float helmet = -1.0f;
    public int headState = -1;
    public int eyeStatus = -1;

    public float yaw = 1000.0f;
    public float pitch = 1000.0f;
    public float roll = 1000.0f;
    public float x0, y0, x1, y1;
    public boolean trackFD = false;//标记是否是跟踪的人脸
    public int flag = 0;
    public int age = -1;
    public int gender = -1;
    public int[] ageHistory = new int[]{-1, -1, -1, -1, 1};
    public int[] genderHistory = new int[]{-1, -1, -1, -1, 1};
    public float oldArea = 0;
    public ArrayList<Float> landmarks = new ArrayList<>();
    public float lmExScore = -1;//关键点异常分数
    public FaceState faceState;
    public int frCount = 0;
    /**
     * Moves each even position i to output slot i/2 and each odd position to slot 5 + i/2, so
     * pairs a0,b0,a1,b1,... become a0..a4 followed by b0..b4; for example, input index 3 lands in
     * slot 6.
     */
    public float[] getFloatLandmarks() {
        float[] f_landmarks = new float[landmarks.size()];
        // Any list that is not exactly ten long returns an all-zero array of the list's length, so
        // an empty list gives an empty array.
        if (landmarks.size() != 10) {
            return f_landmarks;
        }
        for (int i = 0; i < landmarks.size(); i++) {
            switch (i) {
                case 0:
                    f_landmarks[0] = landmarks.get(i).floatValue();
                    break;
                case 1:
                    f_landmarks[5] = landmarks.get(i).floatValue();
                    break;
                case 2:
                    f_landmarks[1] = landmarks.get(i).floatValue();
                    break;
                case 3:
                    f_landmarks[6] = landmarks.get(i).floatValue();
                    break;
                case 4:
                    f_landmarks[2] = landmarks.get(i).floatValue();
                    break;
                case 5:
                    f_landmarks[7] = landmarks.get(i).floatValue();
                    break;
                case 6:
                    f_landmarks[3] = landmarks.get(i).floatValue();
                    break;
                case 7:
                    f_landmarks[8] = landmarks.get(i).floatValue();
                    break;
                case 8:
                    f_landmarks[4] = landmarks.get(i).floatValue();
                    break;
                case 9:
                    f_landmarks[9] = landmarks.get(i).floatValue();
                    break;
                default:
                    break;
            }
        }
        return f_landmarks;
    }
    /**
     * Box width is the right corner minus the left; it is 0 after the no-argument constructor and
     * negative if the corners are swapped.
     */
    public float getFaceWidth(){
        return x1-x0;
    }
    public float getFaceHeight(){
        return y1-y0;
    }

    /**
     * True only when coverStatus is exactly 0, so the default of -1 gives false.
     */
    public boolean isMask() {
        return coverStatus==0;
    }
}
