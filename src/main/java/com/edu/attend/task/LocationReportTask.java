/*
 * Reports the vehicle position over MQTT every 5 seconds, but only when it differs from the last
 * position sent. run asks LocationClient for a fix, isLocationChanged compares it with
 * lastLocation, and doLocationReport builds a BusLocation, keeps it as lastLocation and publishes
 * it under the type location. interrupt closes the location client before interrupting the task.
 */
package com.edu.attend.task;

import android.content.Context;
import android.util.Log;

import com.edu.attend.config.DeviceConfigTool;
import com.edu.attend.domain.AttendDevice;
import com.edu.attend.domain.BusLocation;
import com.edu.attend.location.LocationClient;
import com.edu.attend.mqtt.AttendMqttClient;
import com.edu.attend.service.AttendService;
import com.edu.attend.utils.MqttUtils;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * 上报车辆实时位置
 *
 */
public class LocationReportTask extends BaseTask {
	private static final String TAG = LocationReportTask.class.getName();
	
	private static final String PAYLOAD_TYPE_LOCATION = "location";
	
	private static final int LOCATION_REPORT_INTERVAL = 5;
	
	private LocationClient locationClient;
	
	private AttendService service;
	
	private AttendMqttClient mqttClient;
	
	/**
	 * Last position published, null until the first report; only doLocationReport sets it, so a
	 * fix that is not sent never becomes the point of comparison.
	 */
	private BusLocation lastLocation;
	
	private Context context;
	
	public LocationReportTask(Context context, AttendMqttClient mqttClient, 
			AttendService service) {
		this.setName(getClass().getSimpleName());
		this.service = service;
		this.context = context;
		this.mqttClient = mqttClient;
		locationClient = new LocationClient(context);
	}
	
	@Override
	public void run() {
		Log.e(TAG, "位置上报任务启动...");
		while(!stop) {
			double[] location = locationClient.getLocation();
			if(location != null && isLocationChanged(location)) {
				doLocationReport(location);
			}
			
			sleep(LOCATION_REPORT_INTERVAL);
		}
	}
	
	private void doLocationReport(double[] location) {
		AttendDevice deviceConfig = DeviceConfigTool.getDevice(context);
		//生成车辆位置信息
		lastLocation = new BusLocation();
		lastLocation.setDeviceNo(deviceConfig.getSerialNo());
		// The array holds longitude at index 0 and latitude at index 1.
		lastLocation.setLongitude(location[0]);
		lastLocation.setLatitude(location[1]);
		lastLocation.setSignTime(new Date());
		lastLocation.setSchoolId(deviceConfig.getSchoolId());
		String payload = MqttUtils.buildPayload(PAYLOAD_TYPE_LOCATION, 
				lastLocation);
		mqttClient.publish(payload.getBytes());
	}
	
	/**
	 * 检查车辆位置是否改变
	 * @param location
	 * @return
	 */
	private boolean isLocationChanged(double[] location) {
		if(lastLocation == null) {
			return true;
		}
		// Exact equality, so a move in either coordinate, however small, counts as a change; a
		// last report of 120.1, 30.2 followed by a fix of 120.1, 30.2 sends nothing.
		return !(lastLocation.getLongitude().equals(location[0]) && 
				lastLocation.getLatitude().equals(location[1]));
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
	
	@Override
	public void interrupt() {
		locationClient.close();
		super.interrupt();
	}

}
