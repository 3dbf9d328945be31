/*
 * Carries one face as a box given by two corners, with its score, mask, helmet, eye and tracking
 * values. Landmark and landmark-status values are appended one at a time.
 */
package com.dorteto.faceSDK;

import java.util.ArrayList;

public class FaceJNIInfo {
    public ArrayList<Integer> landmarks;
    public ArrayList<Float> lmExStatus;
    public int x0;
    public int y0;
    public int x1;
    public int y1;
    public int mask;
    public int helmet;
    public int eyeStatus;
    public int trackID;
    public int trackStatus;
    public float score;
    /**
     * Package-private, so only code in this package builds instances; both lists start empty.
     */
    FaceJNIInfo(int x0_, int y0_, int x1_, int y1_, float score_, int mask_,int helmet_,
                int eyeStatus_,int trackID_,int trackStatus_){
        x0 = x0_;y0 = y0_;x1 = x1_;y1 = y1_; score = score_; mask = mask_;
        helmet = helmet_; eyeStatus = eyeStatus_;
        trackID = trackID_; trackStatus = trackStatus_;
        landmarks = new ArrayList<>();
        lmExStatus = new ArrayList<>();
    }
    /**
     * Appends rather than sets, so values accumulate in call order. getLandmark(i) returns the
     * i-th appended int widened to float and throws IndexOutOfBoundsException past the end.
     */
    public void setLandmark(int x){
        landmarks.add(x);
    }
    public void setlmExStatus(float y) { lmExStatus.add(y); }
    public float getLandmark(int x){return landmarks.get(x);}
    public float getlmExStatus(int x) { return lmExStatus.get(x); }
}
