/*
 * Callbacks for a check task: one returns a captured Bitmap, the other receives a
 * CheckTask.CheckTaskInfo to compare.
 */
package com.edu.attend.listener;

import android.graphics.Bitmap;

import com.edu.attend.task.CheckTask;

public interface CheckTaskListener {

    /** 拍照 */
    Bitmap takePicture();

    /** 比对 */
    void doCheck(CheckTask.CheckTaskInfo checkTaskInfo);
}
