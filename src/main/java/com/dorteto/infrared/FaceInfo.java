/*
 * Holder for one detected face as filled by FaceDetect.getFace: the box appears both as x0..y1 and
 * as rect, plus five landmark points and a score. blur keeps -1 and faceState keeps OK unless
 * other code changes them; getWidth and getHeight need rect set.
 */
package com.dorteto.infrared;

import android.graphics.Point;
import android.graphics.Rect;

public class FaceInfo {
    public int x0;
    public int y0;
    public int x1;
    public int y1;
    public float blur;
    public float score;
    public Rect rect;
    public Point[] point;
    public int faceState;
    public final static int LEFT_DEVIATION = 0;
    public final static int RIGHT_DEVIATION = 1;
    public final static int RISE = 2;
    public final static int BOW = 3;
    public final static int UNNORMAL = 4;
    public final static int OK = 5;

    public FaceInfo() {
        blur = -1.0f;
        score = 0.0f;
        faceState = FaceInfo.OK;
    }

    public int getWidth() {
        return rect.right-rect.left;
    }

    public int getHeight() {
        return rect.bottom-rect.top;
    }
}
