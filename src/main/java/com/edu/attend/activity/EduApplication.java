/*
 * Keeps the application context in a static field for global access. It loads a properties profile
 * from assets and copies five server and MQTT settings into fields exposed through getters. It
 * then installs the crash handler.
 */
package com.edu.attend.activity;

import android.app.Application;
import android.content.Context;

import com.edu.attend.BuildConfig;
import com.edu.attend.handler.CrashHandler;
import com.edu.attend.utils.IOUtils;
import com.edu.attend.utils.MsgBoxUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class EduApplication extends Application {
	private static Context context;

	private String serverRequestUrl ;
	private String serverRequestToken;
	private String mqttServerUrl;
	private String mqttServerUsername;
	private String mqttServerPassword;

	@Override
	public void onCreate() {
		super.onCreate();

		// Assigned first so getAppContext works for any code run later in onCreate. Before
		// onCreate it returns null.
		context = getApplicationContext();

		// init platform profile
		Properties profile = loadProfile();
		// If the profile failed to load, all five settings stay null. A key missing from the file
		// also leaves its own field null.
		if(profile != null){
			serverRequestUrl = profile.getProperty("server.request.url");
			serverRequestToken  = profile.getProperty("server.request.token");
			mqttServerUrl = profile.getProperty("mqtt.server.url");
			mqttServerUsername= profile.getProperty("mqtt.server.username");
			mqttServerPassword = profile.getProperty("mqtt.server.password");
		}

		// 获取系统的Crash处理器
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 设置Crash处理器
		crashHandler.init(this.getApplicationContext());
	}

	public static Context getAppContext() {
		// 返回实例
		return EduApplication.context;
	}

	private Properties loadProfile() {
		Properties properties = new Properties();
        InputStream is = null;

		try {
			is = getAssets().open(String.format("profile-%s.properties", BuildConfig.PROFILE));
			properties.load(is);
		} catch (IOException e) {
			MsgBoxUtils.toast(this, "初始化配置加载失败");
			// The finally block still closes the stream before this null is returned.
			return null;
		} finally{
		    IOUtils.closeResource(is);
        }

		return properties;
	}

	public String getServerRequestUrl() {
		return serverRequestUrl;
	}

	public String getServerRequestToken() {
		return serverRequestToken;
	}

	public String getMqttServerUrl() {
		return mqttServerUrl;
	}

	public String getMqttServerUsername() {
		return mqttServerUsername;
	}

	public String getMqttServerPassword() {
		return mqttServerPassword;
	}
}
