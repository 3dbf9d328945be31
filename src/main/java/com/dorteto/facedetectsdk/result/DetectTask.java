/*
 * Package-private fields bundle one detection request: its numeric type, an async flag, NV21 data
 * with its size or a bitmap, a face, and a result callback.
 */
package com.dorteto.facedetectsdk.result;

import android.graphics.Bitmap;

import com.dorteto.deblocks.jnis.FaceInfo;

public class DetectTask {
    //1 nv21检测，2 nv21活体，3 nv21特征抽取，4 nv21 tan活体，6 图片检测，7 图片活体，8 图片特征抽取，9 图片mask特征抽取，10 图片特征和mask特征抽取
    int type;

    //是否异步执行
    boolean async;

    //图像数据
    byte[] data;

    //图像宽高
    int width;
    int height;

    //图像图片
    Bitmap bitmap;

    //人脸bean信息，人脸框，特征抽取，活体检测需要
    FaceInfo faceInfo;

    DetectCallback callback;

    /**
     * Stores every argument as given, without checks.
     */
    public DetectTask(int type, boolean async, byte[] data, int width, int height, Bitmap bitmap, FaceInfo faceInfo, DetectCallback callback) {
        this.type = type;
        this.async = async;
        this.data = data;
        this.width = width;
        this.height = height;
        this.bitmap = bitmap;
        this.faceInfo = faceInfo;
        this.callback = callback;
    }
}
