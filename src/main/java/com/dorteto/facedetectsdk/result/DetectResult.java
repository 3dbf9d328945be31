/*
 * Mutable result holder with an error code, liveness scores, face boxes and feature values. Its
 * lists start empty, not null.
 */
package com.dorteto.facedetectsdk.result;

import com.dorteto.deblocks.jnis.FaceInfo;

import java.util.ArrayList;

public class DetectResult {
    //方法返回值
    public int errorCode;
    //活体结果
    public float livenessScore;
    //tan活体结果
    public ArrayList<Float> livenessValues = new ArrayList<>();
    //人脸坐标结果
    public ArrayList<FaceInfo> faces = new ArrayList<>();
    //特征值结果
    public ArrayList<Float> features = new ArrayList<>();
}
