/*
 * Plain holder for one detected face: its bitmap or raw bytes, face and preview sizes, and the
 * small picture's top-left offset.
 */
package com.dorteto.facedetectsdk.bean;

import android.graphics.Bitmap;

public class BaseDetectBean {
    public long id;
    public Bitmap faceBitmap;
    public byte[] faceData;
    public int faceWidth=0;
    public int faceHeight=0;
    public int previewWidth=0;
    public int previewHeight=0;
    public int smallPicPos_x0=0;
    public int smallPicPos_y0=0;
    public byte[] faceBigPicData;//人脸大 图片数据
}
