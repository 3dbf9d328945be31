/*
 * Converts an NV21 frame into a scaled Bitmap on a dedicated worker thread. The worker waits on
 * its own Thread object. Each notify produces one conversion of the current nv21Data, width and
 * height into bitmap, after which converted is set to true.
 */
package com.dorteto.facedetectsdk.detection;

import android.graphics.Bitmap;

import com.dorteto.base.module.log.LogUtils;
import com.dorteto.base.module.time.TimeStatistical;
import com.dorteto.facedetectsdk.Utils.ThreadUtils;
import com.dorteto.facedetectsdk.WrapManagerHandle;
import com.dorteto.facedetectsdk.common.ConfigLib;

/**
 * Nv21转换图,将NV21 转换为 bitmap的线程
 *
 */

public class Nv21ToBitmapManager {

    private static Nv21ToBitmapManager instance;
    private Thread thread;
    /**
     * Set to true after each wake, whether or not a bitmap was produced.
     */
    private boolean converted = false;
    private byte[] nv21Data;
    private int width;
    private int height;
    private float scale;
    private Bitmap bitmap;


    public static Nv21ToBitmapManager getInstance() {
        if (instance == null) {
            synchronized (Nv21ToBitmapManager.class) {
                instance = new Nv21ToBitmapManager();
            }
        }
        return instance;
    }


    public void start() {
        if (ThreadUtils.isThreadRunning(thread)) {
            LogUtils.d("Nv21ToBitmapThread", "mNv21ToBitmapThread is running");
            return;
        }

        Runnable runnable = new Nv21ToBitmapWorker();
        thread = new Thread(runnable, "Nv21ToBitmap");
        // Priority 9, one above the infrared liveness thread.
        thread.setPriority(9);
        thread.start();
        LogUtils.d("Nv21ToBitmapThread", "mNv21ToBitmapThread start");
    }

    /**
     * Interrupting makes the worker's wait throw so the thread exits; nulling the field lets start
     * build a new one.
     */
    public void stop() {
        if (thread != null && !thread.isInterrupted()) {
            thread.interrupt();
            thread = null;
            LogUtils.d("Nv21ToBitmapThread", "mNv21ToBitmapThread interrupted and set null");
        }
    }

    private class Nv21ToBitmapWorker implements Runnable {

        @Override
        public void run() {
            while (true) {
                // Its own Thread object: stop may null the field during a conversion.
                synchronized (Thread.currentThread()) {
                    try {
                        LogUtils.d("Nv21ToBitmapThread", "mNv21ToRGBThread wait");
                        // Each notify on this Thread object triggers exactly one conversion.
                        Thread.currentThread().wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        LogUtils.e("Nv21ToBitmapThread", "mNv21ToBitmapThread InterruptedException and break");
                        Thread.currentThread().interrupt();
                        break;
                    }
                    TimeStatistical.start("TAG_TIME_NV21TOBITMAP");
                    //转换后的大小
                    if (Math.max(width, height) > ConfigLib.Nv21ToBitmapScale) {
                        if (width > height)
                            scale = ConfigLib.Nv21ToBitmapScale / (float) width;
                        else
                            scale = ConfigLib.Nv21ToBitmapScale / (float) height;
                    } else {
                        scale = 1.0f;
                    }
                    // With no data or a zero dimension nothing is converted and bitmap keeps its
                    // previous value.
                    if (nv21Data != null && width != 0 && height != 0) {
                        bitmap = WrapManagerHandle.getInstance().getFaceDetectInterFace().yuvToBitmapByScale(nv21Data, width, height, scale);
                    }
                    TimeStatistical.endAndPrint("TAG_TIME_NV21TOBITMAP");
                    converted = true;
                }
            }
        }
    }
}
