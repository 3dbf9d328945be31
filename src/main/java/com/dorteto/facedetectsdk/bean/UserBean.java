/*
 * Mutable holder for one face user, with feature vectors and a comparison score; callers read and
 * write the public fields directly.
 */
package com.dorteto.facedetectsdk.bean;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * 人脸用户信息：User 表的一行加上特征和比对分数。
 */
public class UserBean {
    //数据库id，0 表示未入库
    public long id;
    public String userId;
    //用户名（应用里的 faceId）
    public String name;
    public String localImagePath;
    public String urlImagePath;
    //比对分数
    public float compareScore;
    /**
     * Starts as an empty list, so it is not null after the no-arg constructor.
     */
    public ArrayList<Float> features = new ArrayList<>();
    /**
     * Neither constructor sets this, so it always begins empty.
     */
    public ArrayList<Float> featuresMask = new ArrayList<>();
    public Bitmap headImage;
    public boolean serverSync;

    public UserBean() {
    }

    public UserBean(String name, String userId, String localImagePath, String urlImagePath, float compareScore, ArrayList<Float> features) {
        this.name = name;
        this.userId = userId;
        this.localImagePath = localImagePath;
        this.urlImagePath = urlImagePath;
        this.compareScore = compareScore;
        // Keeps the caller's list reference, so a null argument leaves features null.
        this.features = features;
    }
}
