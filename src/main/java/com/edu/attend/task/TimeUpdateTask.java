/*
 * Calls the listener's onTimeUpdateChanged about once a second until stopped, then logs that the
 * clock has stopped. SystemClock.sleep does not throw on interrupt, so an interrupt alone does not
 * end the loop.
 */
package com.edu.attend.task;

import android.os.SystemClock;
import android.util.Log;

import com.edu.attend.listener.TimeUpdateListener;

/**
 * 更新时间的线程
 */
public class TimeUpdateTask extends BaseTask {
	private static final String TAG = TimeUpdateTask.class.getName();
	
	private TimeUpdateListener timeUpdateListener;
	
	public TimeUpdateTask(TimeUpdateListener timeUpdateListener) {
		this.setName(getClass().getSimpleName());
		this.timeUpdateListener = timeUpdateListener;
	}
	
	@Override
	public void run() {
		while (!stop) {
			timeUpdateListener.onTimeUpdateChanged();
			SystemClock.sleep(1000L);
		}
		Log.i(TAG, "时钟已停止...");
	}
}
