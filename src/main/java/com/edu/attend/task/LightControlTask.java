/*
 * Turns the fill light and screen backlight off after 5 seconds without a face detection, and back
 * on when openLight is called. openLight only records the time and switches on; run polls every 5
 * seconds and switches off. lightState keeps the same state from being written twice.
 */
package com.edu.attend.task;

import android.util.Log;

import com.edu.attend.utils.GpioUtils;

import java.util.concurrent.TimeUnit;

/**
 * 灯光控制任务
 *
 */
public class LightControlTask extends BaseTask {
	private static final String TAG = LightControlTask.class.getName();
	
	private static final int LIGHT_OPEN_TIMEOUT = 5000;
	
	private volatile long lastFaceDetectTime;
	
	private volatile boolean lightState;
	
	public LightControlTask() {
		lastFaceDetectTime = System.currentTimeMillis();
		// lightState starts true although the fill light is written off, so the first timeout
		// still writes both outputs off.
		lightState = true;
		doLightControl(false);
		doBackLightControl(true);
	}

	@Override
	public void run() {
		while(!stop) {
			// Because the check runs every 5 seconds, the lights go off between 5 and about 10
			// seconds after the last openLight.
			if(System.currentTimeMillis() - lastFaceDetectTime > LIGHT_OPEN_TIMEOUT 
					&& lightState) {
				lightState = false;
				doLightControl(lightState);
				doBackLightControl(lightState);
			}
			sleep(5);
		}
	}
	
	/**
	 * 暂停一段时间
	 * @param interval
	 */
	private void sleep(int interval) {
		try {
			TimeUnit.SECONDS.sleep(interval);
		} catch (InterruptedException e) {
			Log.e(TAG, "Sleep interrupted.");
		}
	}
	
	/**
	 * 执行灯光开启操作
	 */
	public void openLight() {
		lastFaceDetectTime = System.currentTimeMillis();
		if(!lightState) {
			lightState = true;
			doLightControl(lightState);
			doBackLightControl(lightState);
		}
		
	}
	
	/**
	 * 执行灯光开关操作
	 * @param isOpen true:亮灯, false:关灯
	 */
	private void doLightControl(boolean isOpen) {
		GpioUtils.write("/sys/devices/platform/misc-control/fill_light", (isOpen ? "1" : "0"));
	}
	
	/**
	 * 执行屏幕背光开关操作
	 * @param isOpen true:亮灯, false:关灯
	 */
	private void doBackLightControl(boolean isOpen) {
		GpioUtils.write("/sys/class/backlight/sprd_backlight/brightness", (isOpen ? "255" : "0"));
	}
	
	@Override
	public void interrupt() {
		doLightControl(false);
		doBackLightControl(true);
		super.interrupt();
	}

}
