/*
 * Polls on its own thread and calls the listener's onBannerTimeUpdateChanged roughly every 50 ms.
 * It keeps doing so until interrupt() raises the stop flag inherited from BaseTask.
 */
package com.edu.attend.task;

import android.os.SystemClock;
import android.util.Log;

import com.edu.attend.listener.BannerTimeUpdateListener;

public class BannerTimeUpdateTask extends BaseTask {
    /**
     * 日志标签
     */
    private static final String TAG = BannerTimeUpdateTask.class.getName();

    /**
     * 回调
     */
    private BannerTimeUpdateListener timeUpdateListener;

    public BannerTimeUpdateTask(BannerTimeUpdateListener timeUpdateListener) {
        setName(this.getClass().getSimpleName());
        this.timeUpdateListener = timeUpdateListener;
    }

    @Override
    public void run() {
        while (!stop) {
            timeUpdateListener.onBannerTimeUpdateChanged();
            // The 50 ms pause sets how often the listener is called, so the listener's callback
            // must finish quickly to keep that pace.
            SystemClock.sleep(50L);
        }
        Log.i(TAG, "轮播图更新已停止...");
    }
}
