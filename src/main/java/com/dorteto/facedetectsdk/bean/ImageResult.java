package com.dorteto.facedetectsdk.bean;

import android.graphics.Bitmap;

/**
 * Holds an image, a scaled bitmap and that bitmap's width and height.
 */
public class ImageResult {
    public Bitmap image;
    public Bitmap scalePic;
    public float scalePicWidth;
    public float scalePicHeight;
}
