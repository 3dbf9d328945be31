/*
 * Publishes a heartbeat over MQTT every 30 seconds until the task is stopped. Each heartbeat is
 * rebuilt from the current device configuration and app version, so a changed serial number or
 * config update time shows in the next message. MqttUtils.buildPayload wraps it under the type
 * heartbeat, and it is sent through the AttendMqttClient passed to the constructor.
 */
package com.edu.attend.task;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.edu.attend.config.DeviceConfigTool;
import com.edu.attend.domain.AttendDevice;
import com.edu.attend.domain.HeartbeatInfo;
import com.edu.attend.mqtt.AttendMqttClient;
import com.edu.attend.utils.AppUtils;
import com.edu.attend.utils.MqttUtils;

import java.util.concurrent.TimeUnit;

/**
 * 向服务器发送心跳包
 *
 */
public class HeartbeatTask extends BaseTask {
	private static final String TAG = HeartbeatTask.class.getName();
	
	private static final String PAYLOAD_TYPE_HEARTBEAT = "heartbeat";
	
	private static final int HEARTBEAT_INTERVAL = 30;
	
	private Context context;
	
	private AttendMqttClient mqttClient;
	
	public HeartbeatTask(Context context, AttendMqttClient mqttClient) {
		this.setName(getClass().getSimpleName());
		this.context = context;
		this.mqttClient = mqttClient;
	}
	
	@Override
	public void run() {
		Log.e(TAG, "心跳任务启动...");
		while(!stop) {
			doHeartbeat();
			// The wait starts after the publish, so heartbeats are 30 seconds plus the time
			// doHeartbeat takes apart.
			sleep(HEARTBEAT_INTERVAL);
		}
	}
	
	private void doHeartbeat() {
		//获取刷卡机配置信息
		AttendDevice deviceConfig = DeviceConfigTool.getDevice(context);
		//生成心跳信息
		HeartbeatInfo heartbeat = new HeartbeatInfo();
		heartbeat.setDeviceNo(deviceConfig.getSerialNo());
		heartbeat.setDeviceType(0);
		heartbeat.setAndroidVersion(Build.VERSION.RELEASE);
		heartbeat.setAppVersionCode(AppUtils.getVersionCode(context));
		heartbeat.setAppVersionName(AppUtils.getVersionName(context));
		heartbeat.setConfigUpdateTime(deviceConfig.getConfigUpdateTime());
		//发送心跳包
		String payload = MqttUtils.buildPayload(PAYLOAD_TYPE_HEARTBEAT, heartbeat);
		mqttClient.publish(payload.getBytes());
	}
	
	/**
	 * 暂停一段时间
	 * @param interval
	 */
	private void sleep(int interval) {
		try {
			// An interrupt ends the wait early, and the loop then checks stop again.
			TimeUnit.SECONDS.sleep(interval);
		} catch (InterruptedException e) {
			Log.e(TAG, "Sleep interrupted.");
		}
	}
}
