/*
 * Holds the Context it is given; no conversion code is part of this class.
 */
package com.edu.attend.utils;

import android.content.Context;

/**
 * NV21 转 Bitmap；转换由 FaceDetectManager.yuvToBitmap 完成，这里只保存上下文
 */
public class NV21ToBitmap {

    private Context context;

    public NV21ToBitmap(Context context) {
        this.context = context;
    }
}
