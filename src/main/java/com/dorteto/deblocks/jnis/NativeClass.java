/*
 * Java entry point to the native AiCore library. Constructing an instance loads the library, and
 * every other member is a native method implemented there. The calls cover detection from Bitmap,
 * NV21 or RGB/BGR bytes (optionally through a Retina detector), feature extraction and comparison,
 * occlusion and eye-state checks, liveness scoring with BaseInfo, and CPU, memory and log
 * settings. Several methods take caller-allocated ArrayList, FaceInfo or BaseInfo arguments next
 * to the image data, so callers create those objects before the call.
 */
package com.dorteto.deblocks.jnis;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;

import java.util.ArrayList;

public class NativeClass {

    public NativeClass() {
        // Constructing more than one instance is allowed: loading the same library again from the
        // same class loader has no further effect.
        try {
            System.loadLibrary("AiCore");
        } catch (UnsatisfiedLinkError error) {
            error.printStackTrace();
            throw new RuntimeException("load AiCore fail ");
        }
    }

    /**
     * Static, but the library is loaded only by the constructor. A NativeClass must therefore be
     * constructed, or AiCore loaded some other way, before this is called; otherwise the JVM
     * throws UnsatisfiedLinkError.
     */
    public static native int init(Context context, AssetManager mgr, String modelPath, String authJsonContent);

    public native void disable();

    public native float sorce(float[] feat1, float[] feat2);

    public native float[] getOldBlurAndLightByNV21(int width, int height, int rotateDegree,
                                                   boolean isMirror, byte[] data, float[] res);
    public native boolean faceFeature(Bitmap bitmap, FaceInfo faceInfo, ArrayList<Float> feat1);
    public native boolean faceDetectRetina(Bitmap bitmap, ArrayList<FaceInfo> facematFaceInfoes);
    public native void switchRetinaInFD(boolean enable);
    public native void setRetinaFDCpuNum(int num);
    public native boolean faceDetect(Bitmap bitmap, ArrayList<FaceInfo> facematFaceInfoes);
    public native boolean faceDetectLiveness(Bitmap bitmap,ArrayList<FaceInfo> facematFaceInfoes);
    public native int  coverFace(Bitmap bitmap,FaceInfo facematFaceInfo);
    public native int eyeStatus(Bitmap bitmap,FaceInfo facematFaceInfo,int eyeWidth,int eyeHeight);
    public native int generalLiveRgb(Bitmap bitmap,FaceInfo facematFaceInfo,BaseInfo baseinfo);
    public native void setBitmapFeatureEqu(boolean isEqu);
    public native boolean faceFeatureRGB(FaceInfo faceInfo,ArrayList<Float> feat1,int imgWidth,int imgHeight,boolean bBGR,byte[] imgData);
    public native int tanLiveDetectNv21(FaceInfo faceInfo,BaseInfo info,int deepThreshold,int imgWidth, int imgHeight, byte[] imgData,boolean isCleanImg);
    /**
     * The NV21 variants take a row stride and height rather than a width, plus an image angle, a
     * minimum face size and a preview flag, ahead of the frame bytes.
     */
    public native boolean faceDetectNv21(ArrayList<FaceInfo> facematFaceInfoes,int stride,int height,int imgAngle,float minSize,boolean bPreview,byte[] imgData);
    public native boolean faceDetectNv21Retina(ArrayList<FaceInfo> facematFaceInfoes,int stride,int height,int imgAngle,float minSize,boolean bPreview,byte[] imgData);
    public native boolean faceDetectRGB(ArrayList<FaceInfo> facematFaceInfoes,int imgWidth,int imgHeight,boolean bBGR,byte[] imgData);
    public native int coverFaceNv21(FaceInfo facematFaceInfo,int stride,int height, int imgAngle,boolean bMirror,byte[] imgData);
    public native int eyeStatusRGB(FaceInfo facematFaceInfo,int eyeWidth,int eyeHeight,int imgWidth,int imgHeight,boolean bBGR,byte[] imgData);
    public native int eyeStatusNv21(FaceInfo facematFaceInfo,int eyeWidth,int eyeHeight,int stride,int height, int imgAngle,boolean bMirror,byte[] imgData);
    public native boolean faceFeatureNv21(FaceInfo faceInfo,ArrayList<Float> feat1,int stride,int height, int imgAngle,boolean bMirror,byte[] imgData);
    public native int generalLiveNv21(FaceInfo faceInfo, BaseInfo info,int imgAngle, int processWidth, int processHeight, byte[] frameData, boolean leftCameraFlip, float leftBLive1, float leftBLive2, float leftBLive3, boolean isUseBLive3);
    public native int multiLiveDetectNv21(FaceInfo faceinfo,int faceNumber,int  detectWidth,int  detectHeight,byte []frameData,int frameType,int detctMode);
    public native void SetDectectNv21Facemode(int facemode);

    public native int getCores();
    /**
     * 设置日志输出级别。
     */
    public native void setDebugLog(boolean debug );
    /**
     * Takes a CPU count and a memory mode; FaceConstants holds the matching MEMORY and CPU
     * settings.
     */
    public native int setCpuMemory(int cpu, int mem);
    public native void bindToCpu(int cpu);
}
