/*
 * Java wrapper around a native face-detection and liveness object from the live-lib library. init
 * creates the native object and keeps its handle in fd; each per-object setter and detect call
 * first checks that handle and returns -1 when it is zero, so such calls before init or after
 * uninit do nothing. A detect call (process, onlyDetectFace, detectLive or detectLiveByMask)
 * leaves its results inside the native object, and getFace or getLivenessInfo then read them back
 * face by face. The static setters pass no handle, so they change native settings for every
 * instance.
 */
package com.dorteto.infrared;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FaceDetect {
	static {
        System.loadLibrary("live-lib");
    }
    
    /**
     * Handle returned by nativeCreateObject; zero means no native object exists, and uninit sets
     * it back to zero.
     */
    private long fd = 0;
    
    /**
     * Copies an asset into the app's private models directory unless a file of that name is
     * already there, then returns its absolute path; an existing file is never overwritten, and an
     * IOException such as a missing asset yields null.
     */
    private String loadModelFromRaw(Context ctx, String modelName){
        int cnt;
        byte[] buffer = new byte[4096];

        try {
            InputStream is = ctx.getResources().getAssets().open(modelName);
            File dir = ctx.getDir("models", 0);
            File file = new File(dir, modelName);
            if(!file.exists()){
                try {
                    FileOutputStream fos = new FileOutputStream(file);
                    while((cnt = is.read(buffer))!= -1){
                        fos.write(buffer, 0, cnt);
                    }
                    fos.close();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            is.close();
            return file.getAbsolutePath();
        } catch (IOException e) {
			e.printStackTrace();
        }
        return  null;
    }

    private String getModelsDir(Context ctx){
        File dir = ctx.getDir("models", 0);
        return dir.getAbsolutePath();
    }
    
    /**
     * The native object is built from the private models directory, so model files must already be
     * there; returns 0 for a non-zero handle, otherwise -1.
     */
    public int init(Context ctx, int modelType){
    	String dir = getModelsDir(ctx);
    	fd = nativeCreateObject(dir, modelType);
        if (fd != 0) return 0;
        return -1;
    }
    
    public int uninit(){
    	if (fd != 0){
    		nativeDestroyObject(fd);
    		// avoid destroying the same native object twice (e.g. again in finalize)
    		fd = 0;
    		return 0;
    	}
    	return -1;
    }
    
    /**
     * Frees the native object when the wrapper is garbage collected; does nothing if uninit
     * already ran.
     */
    @Override
	protected void finalize() {
		uninit();
	}
    
    public int setMinFaceSize(int minSize){
        if(fd != 0) {
            nativeSetMinFaceSize(fd,minSize);
            return 0;
        }
        return -1;
    }
    
    public int setMaxFaceSize(int maxSize){
        if(fd != 0) {
            nativeSetMaxFaceSize(fd,maxSize);
            return 0;
        }
        return -1;
    }
    
    public int setScale(float factor){
        if(fd!=0) {
            nativeSetScale(fd,factor);
            return 0;
        }
        return -1;
    }
    
    public int SetFaceMinSide(int faceMinSide) {
    	if(fd!=0)
        {
            nativeSetFaceMinSide(fd,faceMinSide);
            return 0;
        }
        return -1;
    }

    public int setDebugPics(int param) {
        if(fd!=0)
        {
            nativeSetDebugPics(fd,param);
            return 0;
        }
        return -1;
    }

    static void setCpuNum(int cId, int num) {
        nativeSetCpuNum(cId,num);
    }

    static void setFDType(int type) {
        nativeSetFDType(type);
    }

    static void setRunTimeType(int type) {
        nativeSetRunTimeType(type);
    }

    public static void setDebugLog(boolean flag) {
        nativeSetDebugLogMode(flag);
    }

    /**
     * Always returns 0, because the native call reports no status.
     */
    public static int setMaxMode(boolean isUsesMaxMode) {
        nativeSetMaxMode(isUsesMaxMode);
        return 0;
    }

    /**
     * Returns 0, not -1, when there is no native object.
     */
    public int getDebugPics() {
        if(fd != 0) {
            return nativeGetDebugPics(fd);
        }
        return 0;
    }

    /**
     * process and the public nativeDetect overload make the same native call, while onlyDetectFace
     * uses a separate native entry; in each case results stay in the native object for getFace.
     */
    public int process(byte[] imgbuf, int width, int height, int format) {
        if(fd != 0) {
            nativeDetect(fd,imgbuf,width,height,format);
            return 0;
        }
        return -1;
    }

    public int onlyDetectFace(byte[] imgbuf, int width, int height, int format) {
        if(fd != 0) {
            nativeOnlyDetectFace(fd,imgbuf,width,height,format);
            return 0;
        }
        return -1;
    }

    public int nativeDetect(byte[] imgbuf, int width, int height, int format){   	
    	if(fd != 0) {       	
            nativeDetect(fd,imgbuf,width,height,format);
            return 0;
        }
        return -1;     	
    }
    
    /**
     * Must follow a detect call on an initialised object. Each face arrives as an int array: x, y,
     * width, height, five landmark x values, five landmark y values, then the score times 10000.
     * Example: x=10, y=20, width 100, height 120 and a score entry of 8500 give rect
     * (10,20,110,140) and score 0.85.
     */
    public FaceInfo[] getFace(){   	

    	int faceNumber = nativeGetFaceNumber(fd);
        FaceInfo[] info = new FaceInfo[faceNumber];
        for(int i = 0; i < faceNumber; i++)
        {
            int[] faceinfo = nativeGetFace(fd,i);
            info[i] = new FaceInfo();
            info[i].rect = new Rect();
            info[i].rect.set(faceinfo[0],
                faceinfo[1],
                faceinfo[0]+faceinfo[2],
                faceinfo[1]+faceinfo[3]);
            info[i].x0 = faceinfo[0];
            info[i].y0 = faceinfo[1];
            info[i].x1 = faceinfo[0] + faceinfo[2];
            info[i].y1 = faceinfo[1] + faceinfo[3];
            info[i].point = new Point[5];
            for(int j = 0; j < 5; j++){
                info[i].point[j] = new Point();
                info[i].point[j].x = faceinfo[4+j];
                info[i].point[j].y = faceinfo[9+j];
            }
            info[i].score = (float)faceinfo[14] / 10000;        
        }
        return info;
    }
    
    /*用于存储自定义活体结果*/
    public class LivenessInfo{
    	public float livenessProb;
    }
    /**
     * Reads one liveness probability per face after detectLive or detectLiveByMask; only the first
     * element of each native float array is kept.
     */
    public LivenessInfo[] getLivenessInfo(){
    	int faceNumber = nativeGetFaceNumber(fd);
        LivenessInfo[] livenessInfo = new LivenessInfo[faceNumber];
        for(int i = 0; i < faceNumber; i++)
        {
        	float[] prob = nativeGetLivenessScore(fd, i);
        	livenessInfo[i] = new LivenessInfo();
        	livenessInfo[i].livenessProb = prob[0];
        }
        return livenessInfo;
    }
    /**
     * LiveSDKManager only passes lmk arrays whose length is a non-zero multiple of ten.
     */
    public int detectLive(byte[] imgbuf, int width, int height, int format, float[] lmk){
    	if (fd != 0){
    		nativeDetectLive(fd, imgbuf, width, height, format, lmk);
    		return 0;
    	}
    	return -1;
    }
    /**
     * LiveSDKManager only passes boxes whose length is a non-zero multiple of four.
     */
    public int detectLiveByMask(byte[] imgbuf, int width, int height, int format, int[] boxes){
    	if (fd != 0){
    		nativeDetectLiveByMask(fd, imgbuf, width, height, format, boxes);
    		return 0;
    	}
    	return -1;
    }
    
    private static native long nativeCreateObject(String modelDir, int modelType);
    private static native void nativeDestroyObject(long ptrFd);
            
    private static native void nativeSetMinFaceSize(long ptrFd,int minSize);
    private static native void nativeSetMaxFaceSize(long ptrFd, int maxSize);
    private static native void nativeSetScale(long ptrFd,float scale);  
    
    private static native void nativeSetFaceMinSide(long ptrFd,int faceMinSide);
    private static native void nativeSetDebugPics(long ptrFd,int param);
    private static native int nativeGetDebugPics(long ptrFd);
    private static native void nativeSetCpuNum(int cId, int num);
    private static native void nativeSetFDType(int ftype);
    private static native void nativeSetRunTimeType(int type);
    private static native void nativeSetDebugLogMode(boolean isDebugMode);
    private static native void nativeSetMaxMode(boolean isUsesMaxMode);
    private static native void nativeDetect(long ptrFD, byte[] imgbuf, int w, int h, int format);
    private static native int nativeGetFaceNumber(long ptrFD);
    private static native int[] nativeGetFace(long ptrFD, int faceIndex);
    private static native void nativeOnlyDetectFace(long ptrFD, byte[] imgbuf, int w, int h, int format);
    private static native float[] nativeGetLivenessScore(long ptrFD, int faceIndex);
    private static native int nativeGetModelType(long ptrFD);
    private static native void nativeDetectLive(long ptrFD, byte[] imgbuf, int w, int h, int format, float[] lmk);
    private static native void nativeDetectLiveByMask(long ptrFD, byte[] imgbuf, int w, int h, int format, int[] boxes);
}
