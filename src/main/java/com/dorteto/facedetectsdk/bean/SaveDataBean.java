/*
 * Describes one image to save with a tag, either as raw bytes with size and rotation or as a
 * bitmap, and type records which form was given.
 */
package com.dorteto.facedetectsdk.bean;

import android.graphics.Bitmap;

public class SaveDataBean {

    public int type;//0:bytes,1:bitmap
    public byte[] mBytes;
    public int mWidth;
    public int mHeight;
    public Bitmap mBitmap;
    public int mDegree;
    public String mTag;

    public SaveDataBean(byte[] mBytes, int mWidth, int mHeight, int mDegree, String mTag) {
        this.type = 0;
        this.mBytes = mBytes;
        this.mWidth = mWidth;
        this.mHeight = mHeight;
        this.mDegree = mDegree;
        this.mTag = mTag;
    }

    /**
     * In bitmap form mBytes stays null and width, height and degree stay 0, so a reader must
     * branch on type first.
     */
    public SaveDataBean(Bitmap mBitmap, String mTag) {
        this.type = 1;
        this.mBitmap = mBitmap;
        this.mTag = mTag;
    }
}
