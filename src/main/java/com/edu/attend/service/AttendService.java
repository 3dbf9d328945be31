/*
 * Background service that starts the check-info, crash-log and photo upload threads when created,
 * then connects the device's MQTT client. Each connect or reconnect subscribes to the device topic
 * and ensures the heartbeat thread is running. School-bus devices also get a location-report
 * thread and a foreground notification. Incoming messages either start a config update or
 * re-register the device and restart the app. A bound client gets MQTT events forwarded through
 * setMqttListener and config results through setDataUpdateListener.
 */
package com.edu.attend.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.edu.attend.R;
import com.edu.attend.activity.SplashActivity;
import com.edu.attend.config.DeviceConfigTool;
import com.edu.attend.domain.AttendDevice;
import com.edu.attend.listener.DataRequestListener;
import com.edu.attend.listener.MqttListener;
import com.edu.attend.mqtt.AttendMqttClient;
import com.edu.attend.task.CheckInfoUploadTask;
import com.edu.attend.task.ConfigUpdateTask;
import com.edu.attend.task.CrashLogUploadTask;
import com.edu.attend.task.HeartbeatTask;
import com.edu.attend.task.LocationReportTask;
import com.edu.attend.task.ObsPhotoUploadTask;
import com.edu.attend.utils.AppUtils;
import com.edu.attend.utils.JsonUtils;
import com.edu.attend.utils.StringUtils;
import com.google.gson.JsonObject;

import org.eclipse.paho.client.mqttv3.MqttMessage;

public class AttendService extends Service {

    private static final String TAG = AttendService.class.getName();

    /**
     * Values of the "type" field in incoming JSON messages. Any other type is ignored.
     */
    private static final String PAYLOAD_TYPE_REGISTER = "register";
    private static final String PAYLOAD_TYPE_CONFIG_UPDATA = "configUpdata";

    /**
     * Zero-length array used only as a shared monitor, so two callbacks cannot both create a
     * heartbeat or location thread.
     */
    private static final byte[] LOCK = new byte[0];

    private AttendMqttClient mqttClient;
    private DataRequestListener dataUpdateListener;
    /**
     * Set by a bound client and possibly null, so every forward checks it first.
     */
    private MqttListener mqttListener;

    private HeartbeatTask heartbeatTask;
    private ConfigUpdateTask configUpdateTask;
    private CheckInfoUploadTask checkInfoUploadTask;
    private ObsPhotoUploadTask obsPhotoUploadTask;
    private CrashLogUploadTask crashLogUploadTask;
    private LocationReportTask locationReportTask;

    @Override
    public IBinder onBind(Intent intent) {
        // A new binder is made on every bind, but each one points at this same service.
        return new AttendBinder(this);
    }

    @Override
    public void onCreate() {
        checkInfoUploadTask = new CheckInfoUploadTask(getApplication());
        checkInfoUploadTask.start();
        crashLogUploadTask = new CrashLogUploadTask(getApplication());
        crashLogUploadTask.start();
        obsPhotoUploadTask = new ObsPhotoUploadTask();
        obsPhotoUploadTask.start();
        // connect is asynchronous, so the tasks that need a live connection are started from
        // onConnectSuccess and onReconnect rather than here.
        this.mqttClient = new AttendMqttClient(getApplication(), new MqttListener() {
            @Override
            public void onConnectSuccess() {
                if (mqttListener != null) {
                    mqttListener.onConnectSuccess();
                }
                // The client uses a clean session, so the broker drops subscriptions on reconnect.
                // That is why onReconnect subscribes again too.
                mqttClient.subscribe();
                startHeartbeatTask();
                startLocationReportTask();
            }

            @Override
            public void onConnectFailure(Throwable cause) {
                if (mqttListener != null) {
                    mqttListener.onConnectFailure(cause);
                }
            }

            @Override
            public void onConnectionLost(Throwable cause) {
                if (mqttListener != null) {
                    mqttListener.onConnectionLost(cause);
                }
            }

            @Override
            public void onReconnect() {
                if (mqttListener != null) {
                    mqttListener.onReconnect();
                }
                mqttClient.subscribe();
                startHeartbeatTask();
                startLocationReportTask();
            }

            @Override
            public void onMessageArrived(String topic, MqttMessage message) {
                if (mqttListener != null) {
                    mqttListener.onMessageArrived(topic, message);
                }
                try {
                    // The payload is decoded with the platform default charset. A missing "type"
                    // or bad JSON throws and is logged below.
                    JsonObject payload = JsonUtils.readJsonValue(new String(message.getPayload()));
                    String type = payload.get("type").getAsString();
                    if (type.equals(PAYLOAD_TYPE_CONFIG_UPDATA)) {
                        updateConfig();
                    } else if (type.equals(PAYLOAD_TYPE_REGISTER)) {
                        AttendDevice attendDevice = JsonUtils.readForObject(payload.get("data"), AttendDevice.class);
                        DeviceConfigTool.refreshDeviceInfo(AttendService.this.getApplication(), attendDevice);
                        // The new device record is saved before the restart, so the restarted app
                        // reads it.
                        AppUtils.restartApp(AttendService.this.getApplication());
                    }
                } catch (Throwable e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        });
        mqttClient.connect();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (isSchoolBusDevice()) {
            // Only type-2 devices run in the foreground, under notification id 999.
            startForeground(999, buildNotification());
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private Notification buildNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), getPackageName());
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O on. The channel id is the package name,
        // and the builder is tied to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(getPackageName(), "zhixin", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setShowBadge(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(notificationChannel);
            builder.setChannelId(getPackageName());
        }
        builder.setContentTitle("位置上报中")
                .setContentText("请勿关闭该通知，否则将无法上报位置")
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.logo)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, SplashActivity.class), 0));
        return builder.build();
    }

    private void startHeartbeatTask() {
        // The check outside the lock skips locking in the usual case. The recheck inside ensures
        // only one thread is started. A thread that has finished is replaced.
        if (heartbeatTask == null || !heartbeatTask.isAlive()) {
            synchronized (LOCK) {
                if (heartbeatTask == null || !heartbeatTask.isAlive()) {
                    heartbeatTask = new HeartbeatTask(getApplication(), mqttClient);
                    heartbeatTask.start();
                }
            }
        }
    }

    private void startLocationReportTask() {
        // Location reporting runs only on school-bus devices.
        if (!isSchoolBusDevice()) {
            return;
        }
        if (locationReportTask == null || !locationReportTask.isAlive()) {
            synchronized (LOCK) {
                if (locationReportTask == null || !locationReportTask.isAlive()) {
                    locationReportTask = new LocationReportTask(getApplication(), mqttClient, this);
                    locationReportTask.start();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Worker threads are stopped by interrupt, so each must react to interruption to end.
        if (heartbeatTask != null) {
            heartbeatTask.interrupt();
        }
        if (locationReportTask != null) {
            locationReportTask.interrupt();
        }
        if (isSchoolBusDevice()) {
            stopForeground(true);
        }
        crashLogUploadTask.interrupt();
        checkInfoUploadTask.interrupt();
        obsPhotoUploadTask.interrupt();
        if (mqttClient != null) {
            // disconnect also stops any pending reconnect timer.
            this.mqttClient.disconnect();
        }
    }

    private boolean isSchoolBusDevice() {
        // Device type 2 is treated as a school-bus device.
        return DeviceConfigTool.getDevice(getApplicationContext()).getType() == 2;
    }

    public void updateConfig() {
        AttendDevice device = DeviceConfigTool.getDevice(getApplication());
        // Skipped until the device has a serial number. It is also skipped while an earlier update
        // thread is still running.
        if (device == null || StringUtils.isBlank(device.getSerialNo())) {
            return;
        }
        if (configUpdateTask != null && configUpdateTask.isAlive()) {
            return;
        }
        // The listener passed in is the one set at this moment. Setting a new listener later does
        // not change a running task.
        configUpdateTask = new ConfigUpdateTask(getApplication(), dataUpdateListener);
        configUpdateTask.start();
    }

    public void setMqttListener(MqttListener mqttListener) {
        this.mqttListener = mqttListener;
    }

    public void setDataUpdateListener(DataRequestListener dataUpdateListener) {
        this.dataUpdateListener = dataUpdateListener;
    }

}
