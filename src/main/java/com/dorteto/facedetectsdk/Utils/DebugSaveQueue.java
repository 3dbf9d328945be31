/*
 * Collects debug frames from any thread and writes them to disk on one background worker. Callers
 * reach the shared instance through getInstance and add either raw bytes or a bitmap, each with a
 * tag. The worker repeatedly takes the head of the synchronized list and writes it under
 * Constants.PATH_DORTETO_ATT_DEBUG_PIC as the tag plus .bitlog or .bmp. It removes that head only
 * after the write and holds the list lock throughout, so enqueue calls wait while a file is being
 * written.
 */
package com.dorteto.facedetectsdk.Utils;

import android.graphics.Bitmap;

import com.dorteto.base.module.utils.ByteSaveUtils;
import com.dorteto.facedetectsdk.bean.SaveDataBean;
import com.dorteto.facedetectsdk.common.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A process-wide queue drained by one background thread, which writes debug frames under
 * Constants.PATH_DORTETO_ATT_DEBUG_PIC.
 */
public class DebugSaveQueue {
    /**
     * Created when the class loads, so getInstance normally returns this object without entering
     * its null branch; any other construction of DebugSaveQueue starts an extra worker thread of
     * its own.
     */
    static DebugSaveQueue instance = new DebugSaveQueue();
    List<SaveDataBean> saveQueue;
    private Thread saveThread;

    public DebugSaveQueue() {
        // Synchronized on the list itself, the lock the worker holds while it takes the head.
        saveQueue = Collections.synchronizedList(new ArrayList<>());
        saveQueue.clear();
        // The worker is running before the constructor returns, so entries are drained as soon as
        // anything is added.
        startWorker();
    }

    public static DebugSaveQueue getInstance() {
        if (instance == null) {
            instance = new DebugSaveQueue();
        }
        return instance;
    }

    public void enqueueBitmap(Bitmap bitmap, String tag) {
        SaveDataBean saveDataBean = new SaveDataBean(bitmap, tag);
        saveQueue.add(saveDataBean);
    }

    /**
     * Null bytes are dropped silently, whereas enqueueBitmap queues whatever it receives, null
     * included.
     */
    public void enqueueBytes(byte[] bytes, int width, int height, int degree, String tag) {
        if(bytes != null){
            SaveDataBean saveDataBean = new SaveDataBean(bytes, width, height, degree, tag);
            saveQueue.add(saveDataBean);
        }
    }


    private void startWorker() {
        SaveWorker saveWorker = new SaveWorker();
        saveThread = new Thread(saveWorker);
        // NORM_PRIORITY + 4 is 9, one below MAX_PRIORITY.
        saveThread.setPriority(Thread.NORM_PRIORITY + 4);
        saveThread.start();
    }


    class SaveWorker implements Runnable {
        @Override
        public void run() {
            // saveThread is the thread running this loop, so the condition stays true and the
            // worker keeps polling for the life of the process; size is checked without the lock
            // and the head is read again inside it.
            while (saveThread.isAlive()) {
                if (saveQueue.size() > 0) {
                    synchronized (saveQueue) {
                        SaveDataBean saveDataBean = saveQueue.get(0);
                        if (saveDataBean != null) {
                            switch (saveDataBean.type) {
                                case 0:
                                    ByteSaveUtils.saveBytes(Constants.PATH_DORTETO_ATT_DEBUG_PIC + File.separator + saveDataBean.mTag + ".bitlog", saveDataBean.mBytes);
                                    break;
                                case 1:
                                    StringBuilder path = new StringBuilder();
                                    path.append(Constants.PATH_DORTETO_ATT_DEBUG_PIC).append(File.separator).append(saveDataBean.mTag).append(".bmp");
                                    BitmapToFileUtils.saveBitMapToFile(saveDataBean.mBitmap, path.toString());
                                    break;
                                default:
                                    break;
                            }
                        }
                        // Removal happens after the write and inside the same lock, so the entry
                        // removed by remove(Object) is the head that was just saved.
                        if (saveQueue.contains(saveDataBean)) {
                            saveQueue.remove(saveDataBean);
                        }
                    }
                }
            }
        }

    }
}
