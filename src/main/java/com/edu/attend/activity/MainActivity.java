/*
 * Runs an attendance kiosk screen that takes check-ins from two sources: card numbers typed into
 * etCardNo and ended with Enter, and faces recognized in an RGB camera preview, with an optional
 * second camera fed to infrared liveness detection. Both paths look the person up in local DAOs,
 * apply the student time-window rules from TimeConfigTool, read an optional temperature, and queue
 * CheckTask.CheckTaskInfo items on checkTask, which is built with this activity as its listener
 * (doCheck and takePicture are the listener overrides). onCreate sets up the database, views,
 * listeners, background tasks, receivers, the bound AttendService, the cameras, the USB voice box
 * serial port and the temperature device, in that order. onDestroy interrupts the tasks and
 * releases the receivers, port, temperature device and service binding. Subclasses supply the
 * layout and every screen refresh method.
 */
package com.edu.attend.activity;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dorteto.base.camera.AndroidCamera;
import com.dorteto.base.camera.BaseCamera;
import com.dorteto.base.camera.CameraConfig;
import com.dorteto.base.camera.CameraUtil;
import com.dorteto.base.camera.ICamera;
import com.dorteto.base.camera.Size;
import com.dorteto.base.util.ToastUtils;
import com.dorteto.facedetectsdk.FaceDetectManager;
import com.dorteto.facedetectsdk.bean.DetectBean;
import com.dorteto.facedetectsdk.bean.FaceBean;
import com.dorteto.facedetectsdk.bean.LivenessBean;
import com.dorteto.facedetectsdk.bean.UserBean;
import com.dorteto.facedetectsdk.common.ConfigLib;
import com.dorteto.facedetectsdk.common.Status;
import com.dorteto.facedetectsdk.listener.InfraredLiveListener;
import com.dorteto.facedetectsdk.listener.RecognizeListener;
import com.edu.attend.R;
import com.edu.attend.config.DeviceConfigTool;
import com.edu.attend.config.LocalSettingTool;
import com.edu.attend.config.ObsConfigTool;
import com.edu.attend.config.TimeConfigTool;
import com.edu.attend.constant.Identity;
import com.edu.attend.constant.ResultCode;
import com.edu.attend.db.DatabaseManager;
import com.edu.attend.db.SqlOpenHelper;
import com.edu.attend.db.dao.CardInfoDao;
import com.edu.attend.db.dao.ClassInfoDao;
import com.edu.attend.db.dao.FaceInfoDao;
import com.edu.attend.domain.CardInfo;
import com.edu.attend.domain.ClassInfo;
import com.edu.attend.domain.FaceInfo;
import com.edu.attend.domain.LocalSetting;
import com.edu.attend.domain.PersonInfo;
import com.edu.attend.domain.TimeConfig;
import com.edu.attend.exception.DataUpdateException;
import com.edu.attend.exception.HttpRequestException;
import com.edu.attend.exception.TemperatureException;
import com.edu.attend.handler.CrashHandler;
import com.edu.attend.listener.BannerTimeUpdateListener;
import com.edu.attend.listener.CheckTaskListener;
import com.edu.attend.listener.DataRequestListener;
import com.edu.attend.listener.MqttListener;
import com.edu.attend.listener.TimeUpdateListener;
import com.edu.attend.service.AttendBinder;
import com.edu.attend.service.AttendService;
import com.edu.attend.task.BannerTimeUpdateTask;
import com.edu.attend.task.CheckTask;
import com.edu.attend.task.LightControlTask;
import com.edu.attend.task.TimeUpdateTask;
import com.edu.attend.temp.TemperatureDevice;
import com.edu.attend.temp.impl.MLXTemperatureDevice;
import com.edu.attend.tts.TextToSpeechTask;
import com.edu.attend.utils.CollectionUtils;
import com.edu.attend.utils.DateUtils;
import com.edu.attend.utils.MsgBoxUtils;
import com.edu.attend.utils.NV21ToBitmap;
import com.edu.attend.utils.StringUtils;
import com.edu.attend.vbox.CmdUtils;
import com.edu.attend.widget.MaskView;
import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.driver.UsbSerialProber;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * Abstract: subclasses provide the layout id and the seven refresh hooks declared near the end,
 * and the base class decides when each hook is called.
 */
public abstract class MainActivity extends BaseActivity implements TimeUpdateListener,
        BannerTimeUpdateListener, CheckTaskListener {
    private static final String TAG = MainActivity.class.getName();
    /**
     * One custom action does two jobs: it is the broadcast that requestPermission sends back, and
     * UsbBroadcastReceiver listens for it.
     */
    private static final String ACTION_USB_PERMISSION = "com.edu.attend.USB_PERMISSION";

    /**
     * The value is in milliseconds and throttles only a repeat of the same recognized name; a
     * different name is queued at once.
     */
    private static final int VALID_CHECK_INTERVAL = 5000;//两次人脸识别间隔时间
    /**
     * The RGB camera must support exactly 640x480. The same size is used to decode currentPicData
     * in takePicture and to scale maskView rectangles, so these values must stay in step.
     */
    private static final int PREVIEW_WIDTH = 640;
    private static final int PREVIEW_HEIGHT = 480;

    protected EditText etCardNo;
    private TextView tvDate;
    private TextView tvWeek;
    private TextView tvTime;
    protected ImageView ivWifi;
    protected ImageView ivSetting;
    protected TextView tvSchool;
    protected TextView tvName;
    protected TextView tvOrgan;
    private TextureView cameraView;
    private TextureView cameraViewRed;
    private MaskView maskView;
    private TextView tvInvalidTimeNotice;

    private AttendService attendService;
    private ClassInfoDao classInfoDao;
    private CardInfoDao cardInfoDao;
    private FaceInfoDao faceInfoDao;
    private NetWorkChangeBroadcastReceiver networkBroadcastReceiver;
    private UsbBroadcastReceiver usbBroadcastReceiver;
    private AttendServiceConnection serviceConnection;
    private TimeUpdateTask timeUpdateTask;
    private BannerTimeUpdateTask bannerTimeUpdateTask;
    private TextToSpeechTask textToSpeechTask;
    private CheckTask checkTask;
    private LightControlTask lightControlTask;
    private UsbSerialPort port;
    private NV21ToBitmap nv21ToBitmap;
    private BaseCamera rgbCamera;
    private BaseCamera redCamera;
    private TemperatureDevice tempDevice;

    /**
     * Holds a private copy of the newest RGB preview frame. The camera callback writes it and
     * takePicture reads it.
     */
    private byte[] currentPicData;

    /**
     * Together with lastDetectUserCode this drives the throttle in onRecognize. The empty starting
     * name can never match, because blank names are rejected before the comparison.
     */
    private long lastDetectTime = System.currentTimeMillis();
    private String lastDetectUserCode = "";
    private transient boolean faceDetectLock = false;

    /**
     * Created when the activity is constructed on the main thread, so its postDelayed runnables
     * touch views on that thread.
     */
    protected Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResID());
        hideBottomMenu();

        // Set up before initComponents builds the DAOs and before any listener or camera callback
        // can query them.
        DatabaseManager.initializeInstance(new SqlOpenHelper(this));
        ObsConfigTool.initializeObs(this);

        // initComponents must run first, because refreshNetworkUI and initListeners use the views
        // it finds. initTasks must come before the cameras, because the frame callback calls
        // lightControlTask and checkTask.
        initComponents();
        refreshNetworkUI();
        initListeners();
        initTasks();
        registerBroadcastReceiver();
        initService();

        // Camera setup failures are logged and written as a crash log file, so the USB and
        // temperature setup below still run. rgbCamera and redCamera may then be null.
        try {
            initCamera();
        } catch (Throwable e) {
            Log.e(TAG, e.getMessage(), e);
            CrashHandler.getInstance().saveCrashLogFile(e);
        }

        openUsb();

        initTemperatureDevice();
    }

    private void initTemperatureDevice() {
        // Temperature is enabled only when tempSupport is exactly 1. Null or any other value
        // leaves tempDevice null, and both check paths then queue a null temperature.
        Integer tempSupport = DeviceConfigTool.getDevice(getApplicationContext()).getTempSupport();
        if (tempSupport == null || !tempSupport.equals(1)) {
            return;
        }

        // tempDevice is assigned before init, so if init throws it stays non-null. Later getTemp
        // calls still happen, and their TemperatureException is logged by the callers.
        tempDevice = new MLXTemperatureDevice();
        try {
            tempDevice.init(getApplicationContext());
        } catch (TemperatureException e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MsgBoxUtils.toast(getApplicationContext(), "测温模块初始化失败");
                }
            });
        }
    }

    private void initCamera() {
        nv21ToBitmap = new NV21ToBitmap(getApplicationContext());

        // Camera ids are limited to 0 and 1. With no stored RGB id, camera 0 becomes RGB if its
        // info can be read, otherwise 1, and red takes the other. If a stored RGB id cannot be
        // read, the two are swapped: for example, stored RGB 0 unreadable gives red 0 and RGB 1.
        LocalSetting localSetting = LocalSettingTool.getLocalSetting(this);
        Integer rgbCameraId = localSetting.getRgbCameraId();
        if (rgbCameraId == null) {
            if (checkCameraAvailable(0)) {
                localSetting.setRgbCameraId(0);
                localSetting.setRedCameraId(1);
            } else {
                localSetting.setRgbCameraId(1);
                localSetting.setRedCameraId(0);
            }
        } else {
            boolean available = checkCameraAvailable(localSetting.getRgbCameraId());
            if (!available) {
                localSetting.setRedCameraId(localSetting.getRgbCameraId());
                localSetting.setRgbCameraId(localSetting.getRgbCameraId() == 0 ? 1 : 0);
            }
        }

        // When 640x480 is missing, this returns before any camera is built and before the adjusted
        // setting is saved. Face recognition then stays off, and the lifecycle methods skip the
        // null cameras.
        boolean support = CameraUtil.getSupportPreviewSizes(localSetting.getRgbCameraId()).contains(new Size(PREVIEW_WIDTH, PREVIEW_HEIGHT));
        if (!support) {
            ToastUtils.showShort("RGB相机不支持分辨率：" + PREVIEW_WIDTH + "x" + PREVIEW_HEIGHT);
            return;
        }

        // With the switch on, the preview fills the container height, its width is derived as 4:3
        // of it, and it is centred horizontally. With it off, it fills the width, its height
        // follows 3:4, and it is centred vertically.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) cameraView.getLayoutParams();
        boolean widthHeightSwitchFlag = localSetting.isPreviewWidthHeightSwitch();
        if (widthHeightSwitchFlag) {
            params.startToStart = (R.id.cl_camera_container);
            params.endToEnd = (R.id.cl_camera_container);
            params.width = 0;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.dimensionRatio = "4:3";
        } else {
            params.topToTop = (R.id.cl_camera_container);
            params.bottomToBottom = (R.id.cl_camera_container);
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = 0;
            params.dimensionRatio = "3:4";
        }
        cameraView.setLayoutParams(params);

        // Degrees are detected only while the stored value is null, then saved by
        // refreshLocalSetting at the end. A value already stored in settings is therefore never
        // overwritten here.
        if (localSetting.getRgbCameraDataDegree() == null) {
            int cameraDataDegree = CameraUtil.getCameraDataDegree(this, localSetting.getRgbCameraId());
            localSetting.setRgbCameraDataDegree(cameraDataDegree);
        }
        if (localSetting.getRgbCameraPreviewDegree() == null) {
            int previewDegree = CameraUtil.getDisplayOrientation(this, localSetting.getRgbCameraId());
            localSetting.setRgbCameraPreviewDegree(previewDegree);
        }

        // The SDK gets the RGB data rotation once here. Infrared frames instead pass the red data
        // degree on every detectInfraredLiveness call.
        FaceDetectManager.setDegree(localSetting.getRgbCameraDataDegree());

        // A scaleX of -1 mirrors only the displayed view; the frames sent to the recognizer are
        // not flipped.
        if (localSetting.isVideoMirror()) {
            cameraView.setScaleX(-1);
        }

        // Both cameras share cameraDataCallBack, which tells their frames apart by comparing the
        // config's camera id with the stored RGB id.
        CameraConfig faceConfig = new CameraConfig.Builder()
                .bindDisplayView(cameraView)
                .setCameraId(localSetting.getRgbCameraId())
                .setDisplayOrientation(localSetting.getRgbCameraPreviewDegree())
                .setPreviewSize(PREVIEW_WIDTH, PREVIEW_HEIGHT)
                .setDataCallback(cameraDataCallBack)
                .build();
        rgbCamera = new AndroidCamera(faceConfig);

        // The second camera is built only when livenessType equals 0 and the system reports more
        // than one camera. Otherwise redCamera stays null.
        boolean detectionInfraredLivenessFlag = DeviceConfigTool.getDevice(getApplicationContext()).getLivenessType().equals(0) && Camera.getNumberOfCameras() > 1;
        if (detectionInfraredLivenessFlag) {
            if (localSetting.getRedCameraDataDegree() == null) {
                int cameraDataDegree = CameraUtil.getCameraDataDegree(this, localSetting.getRedCameraId());
                localSetting.setRedCameraDataDegree(cameraDataDegree);
            }
            if (localSetting.getRedCameraPreviewDegree() == null) {
                int previewDegree = CameraUtil.getDisplayOrientation(this, localSetting.getRedCameraId());
                localSetting.setRedCameraPreviewDegree(previewDegree);
            }

            CameraConfig redConfig = new CameraConfig.Builder()
                    .bindDisplayView(cameraViewRed)
                    .setCameraId(localSetting.getRedCameraId())
                    .setDisplayOrientation(localSetting.getRedCameraPreviewDegree())
                    .setPreviewSize(PREVIEW_WIDTH, PREVIEW_HEIGHT)
                    .setDataCallback(cameraDataCallBack)
                    .build();
            redCamera = new AndroidCamera(redConfig);
        }

        // Saving here keeps the chosen ids and degrees. The frame callback reads them back through
        // getLocalSetting on every frame.
        LocalSettingTool.refreshLocalSetting(this, localSetting);
    }

    /**
     * Availability means only that getCameraInfo did not throw. Any Throwable, including an
     * out-of-range id, counts as unavailable. The parameter is used for either role despite its
     * name.
     */
    private boolean checkCameraAvailable(int rgbCameraId) {
        try {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(rgbCameraId, cameraInfo);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * The network receiver is always registered. The USB receiver is registered only when voiceBox
     * is 1, and onDestroy unregisters each one only if it was created.
     */
    private void registerBroadcastReceiver() {
        networkBroadcastReceiver = new NetWorkChangeBroadcastReceiver();
        IntentFilter networkFilter = new IntentFilter();
        networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkBroadcastReceiver, networkFilter);

        boolean voiceBoxEnable = LocalSettingTool.getLocalSetting(MainActivity.this).getVoiceBox() == 1;
        if (voiceBoxEnable) {
            usbBroadcastReceiver = new UsbBroadcastReceiver();
            IntentFilter usbFilter = new IntentFilter();
            usbFilter.addAction(ACTION_USB_PERMISSION);
            usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            registerReceiver(usbBroadcastReceiver, usbFilter);
        }
    }

    /**
     * The service is both started and bound. Starting keeps it alive independently of this
     * binding, and binding hands AttendServiceConnection the service instance.
     */
    private void initService() {
        Intent startAttendService = new Intent(this, AttendService.class);
        startService(startAttendService);

        Intent bindAttendService = new Intent(this, AttendService.class);
        serviceConnection = new AttendServiceConnection();
        bindService(bindAttendService, serviceConnection, Service.BIND_AUTO_CREATE);
    }

    /**
     * 获取学生考勤校验时间配置
     */
    private TimeConfig getAttendTimeConfig() {
        // Returns the first config, in list order, whose window strictly contains now: after its
        // start and before its end. A blank start means 00:00:00 and a blank end 23:59:59. For
        // example, a 07:00:00–08:30:00 window matches at 07:15 but not at 08:31. If nothing
        // matches or the list is empty, the result is null.
        Calendar nowCalendar = Calendar.getInstance();
        List<TimeConfig> timeConfigList = TimeConfigTool.loadConfig();
        for (TimeConfig timeConfig : timeConfigList) {
            String startTimeStr = StringUtils.isBlank(timeConfig.getStartTime()) ? "00:00:00" : timeConfig.getStartTime();
            String endTimeStr = StringUtils.isBlank(timeConfig.getEndTime()) ? "23:59:59" : timeConfig.getEndTime();

            Calendar endTime = getCalendarByTime(endTimeStr);
            boolean before = nowCalendar.before(endTime);
            if (!before) {
                continue;
            }

            Calendar startTime = getCalendarByTime(startTimeStr);
            boolean after = nowCalendar.after(startTime);
            if (!after) {
                continue;
            }

            return timeConfig;
        }

        return null;
    }

    /**
     * Places an "HH:mm:ss" string on today's date, keeping the current milliseconds. For example,
     * "07:30:00" becomes today at 07:30:00. Fewer than three parts, or non-numeric parts, throw.
     */
    private Calendar getCalendarByTime(String time) {
        String[] elements = time.split(":");

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(elements[0]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(elements[1]));
        calendar.set(Calendar.SECOND, Integer.parseInt(elements[2]));

        return calendar;
    }

    /**
     * faceInvalid picks the suffix for face or card. The text is set on the UI thread and the
     * notice is hidden again 2500 ms later through the main-thread handler.
     */
    private void showInvalidAttendTimeNotice(boolean faceInvalid) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvInvalidTimeNotice.setText("当前时间只支持教工刷".concat(faceInvalid ? "脸" : "卡"));
                tvInvalidTimeNotice.setVisibility(View.VISIBLE);
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tvInvalidTimeNotice.setVisibility(View.GONE);
            }
        }, 2500);
    }

    /**
     * Each task is started as soon as it is built. textToSpeechTask is created before checkTask
     * because it is passed into CheckTask's constructor.
     */
    private void initTasks() {
        timeUpdateTask = new TimeUpdateTask(this);
        timeUpdateTask.start();

        bannerTimeUpdateTask = new BannerTimeUpdateTask(this);
        bannerTimeUpdateTask.start();

        textToSpeechTask = new TextToSpeechTask(getApplicationContext());
        textToSpeechTask.start();

        checkTask = new CheckTask(this, textToSpeechTask, this);
        checkTask.start();

        lightControlTask = new LightControlTask();
        lightControlTask.start();
    }

    @Override
    public void doCheck(CheckTask.CheckTaskInfo attendInfo) {
        // Non-students go straight to refreshCheckUI. A student whose organ id has no ClassInfo
        // row returns here, with no voice box command, no broadcast and no UI refresh.
        PersonInfo personInfo = attendInfo.getPerson();
        Integer identity = personInfo.getIdentity();
        if (!identity.equals(Identity.IDENTITY_STUDENT)) {
            refreshCheckUI(attendInfo);
            return;
        }

        ClassInfo classInfo = classInfoDao.load(personInfo.getOrganId());
        if (classInfo == null) {
            return;
        }

        // The voice box command is sent only when the class has a channel and the USB port is
        // open. The spoken script is the organ name directly followed by the TTS name, or the
        // person name when that is blank; for example, organ "A" and name "B" give "AB". The
        // command goes through CmdUtils as hex and is written with a 1000 ms timeout.
        if (classInfo.getChannelId() != null && port != null) {
            String ttsName = StringUtils.isBlank(personInfo.getTtsName()) ? personInfo.getPersonName() : personInfo.getTtsName();
            String script = personInfo.getOrganName() + ttsName;
            try {
                port.write(StringUtils.hextoBytes(CmdUtils.getPlayCMD(String.valueOf(classInfo.getChannelId()), script)), 1000);
            } catch (Throwable e) {
                Log.e(TAG, e.getMessage(), e);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MsgBoxUtils.toast(MainActivity.this, "发送音箱指令失败");
                    }
                });
            }
        }

        // The broadcast goes out whether or not a port exists. It carries the same spoken name,
        // the class name, repeat true only when speakRepeat equals 1, and the channel, which may
        // be null.
        Intent intent = new Intent("com.edu.attend.ZONE");
        String studentName = StringUtils.isBlank(personInfo.getTtsName()) ? personInfo.getPersonName() : personInfo.getTtsName();
        intent.putExtra("studentName", studentName);
        intent.putExtra("className", personInfo.getOrganName());
        boolean speakRepeat = DeviceConfigTool.getDevice(getApplicationContext()).getSpeakRepeat().equals(1);
        intent.putExtra("repeat", speakRepeat);
        intent.putExtra("channel", classInfo.getChannelId());
        sendBroadcast(intent);

        refreshCheckUI(attendInfo);
    }

    @Override
    public Bitmap takePicture() {
        // The field is read once into a local, so a new frame arriving mid-call cannot swap the
        // array. Before the first RGB frame, the result is null.
        byte[] pictureData = currentPicData;
        if (pictureData == null || pictureData.length == 0) {
            return null;
        }

        return FaceDetectManager.yuvToBitmap(pictureData, PREVIEW_WIDTH, PREVIEW_HEIGHT);
    }

    private void initListeners() {
        // Opening settings also finishes this activity, so onDestroy tears down the tasks,
        // receivers, port and binding.
        ivSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SettingActivity.class));
                finish();
            }
        });

        // Only an Enter key-down ends a card number. The field is cleared before the lookup so the
        // next input starts empty. A blank entry returns false, leaving the key unconsumed. An
        // unknown card is announced by speech and consumed.
        etCardNo.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    String cardNo = etCardNo.getText().toString().trim();
                    etCardNo.setText("");

                    if (StringUtils.isBlank(cardNo)) {
                        return false;
                    }

                    CardInfo cardInfo = cardInfoDao.load(cardNo);
                    if (cardInfo == null) {
                        textToSpeechTask.speak("无效卡");
                        return true;
                    }

                    String welcomeText = null;
                    // The time check applies only to students, and only when at least one time
                    // config exists. Outside every window the card notice is shown and nothing is
                    // queued. Inside a window, its welcome text travels with the task.
                    boolean checkAttendTime = cardInfo.getIdentity() == Identity.IDENTITY_STUDENT && !CollectionUtils.isNullOrEmpty(TimeConfigTool.loadConfig());
                    if (checkAttendTime) {
                        TimeConfig attendTimeConfig = getAttendTimeConfig();
                        if (attendTimeConfig == null) {
                            showInvalidAttendTimeNotice(false);
                            return true;
                        } else {
                            welcomeText = attendTimeConfig.getWelcomeText();
                        }
                    }

                    // Unlike the face path, a card reading is queued without any range check. A
                    // read failure is logged and leaves the temperature null.
                    Double temperature = null;
                    if (tempDevice != null) {
                        try {
                            temperature = tempDevice.getTemp();
                        } catch (TemperatureException e) {
                            Log.e(TAG, e.getMessage());
                        }
                    }

                    CheckTask.CheckTaskInfo checkTaskInfo = new CheckTask.CheckTaskInfo(cardInfo, temperature, welcomeText);
                    checkTask.addTaskInfo(checkTaskInfo);

                    return true;
                }

                return false;
            }
        });
    }

    /**
     * Base views are found and the DAOs built first; initUIComponents is called last, so
     * subclasses can rely on them.
     */
    private void initComponents() {
        etCardNo = findViewById(R.id.et_card_no);
        tvDate = findViewById(R.id.tv_date);
        tvWeek = findViewById(R.id.tv_week);
        tvTime = findViewById(R.id.tv_time);
        ivWifi = findViewById(R.id.iv_wifi);
        ivSetting = findViewById(R.id.iv_setting);
        tvSchool = findViewById(R.id.tv_school);
        tvSchool.setText(DeviceConfigTool.getDevice(getApplicationContext()).getName());
        tvName = findViewById(R.id.tv_name);
        tvOrgan = findViewById(R.id.tv_organ);
        maskView = findViewById(R.id.mv_face_mask);
        cameraView = findViewById(R.id.camera_view);
        cameraViewRed = findViewById(R.id.camera_view_red);
        tvInvalidTimeNotice = findViewById(R.id.tv_invalid_time_notice);

        classInfoDao = new ClassInfoDao();
        cardInfoDao = new CardInfoDao();
        faceInfoDao = new FaceInfoDao();
        // The mask's orientation comes from the face-frame switch, which is separate from the
        // preview width/height switch used in initCamera.
        maskView.setLandScape(LocalSettingTool.getLocalSetting(MainActivity.this).isFaceFrameWidthHeightSwitch());

        // Focus goes to etCardNo so key input reaches its key listener.
        etCardNo.requestFocus();

        initUIComponents();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens a confirm dialog and finishes only on confirmation. Returning true stops the
        // default back handling either way.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MsgBoxUtils.confirm(this, "确定要退出程序吗？", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Every task started in initTasks is interrupted, and ConfigLib's two first-init flags are
        // set back to true before the receivers, device and port are released.
        super.onDestroy();
        timeUpdateTask.interrupt();
        bannerTimeUpdateTask.interrupt();
        textToSpeechTask.interrupt();
        checkTask.interrupt();
        lightControlTask.interrupt();
        ConfigLib.detectionFirstInitFlag = true;
        ConfigLib.detectionInfraredFirstInitFlag = true;
        if (networkBroadcastReceiver != null) {
            unregisterReceiver(networkBroadcastReceiver);
        }
        if (usbBroadcastReceiver != null) {
            unregisterReceiver(usbBroadcastReceiver);
        }
        if (tempDevice != null) {
            tempDevice.release();
        }
        if (port != null) {
            try {
                port.close();
            } catch (IOException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        // Unbinding is done last. The service was also started, so unbinding alone does not stop
        // it.
        unbindService(serviceConnection);
    }

    @Override
    public void onTimeUpdateChanged() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Date date = new Date();
                tvDate.setText(DateUtils.format(date, "MM月dd日"));
                tvWeek.setText(DateUtils.getWeekOfDate(date));
                tvTime.setText(DateUtils.formatWithTimePattern(date));
            }
        });
    }

    /**
     * Called from onCreate and again from UsbBroadcastReceiver on attach or granted permission.
     * Each missing step toasts and returns, leaving port unchanged. It does nothing when voiceBox
     * is 0.
     */
    private void openUsb() {
        LocalSetting localSetting = LocalSettingTool.getLocalSetting(MainActivity.this);
        if (localSetting.getVoiceBox() == 0) {
            return;
        }

        UsbManager manager = (UsbManager) getSystemService(Context.USB_SERVICE);
        // Find all available drivers from attached devices.
        List<UsbSerialDriver> availableDrivers = UsbSerialProber.getDefaultProber().findAllDrivers(manager);
        if (CollectionUtils.isNullOrEmpty(availableDrivers)) {
            MsgBoxUtils.toast(this, "未找到任何有效的UBS驱动");
            return;
        }

        // The loop keeps the last driver whose device has product id 29987 and vendor id 6790; no
        // other device is used.
        UsbSerialDriver driver = null;
        for (UsbSerialDriver usbSerialDriver : availableDrivers) {
            if (usbSerialDriver.getDevice().getProductId() == 29987 && usbSerialDriver.getDevice().getVendorId() == 6790) {
                driver = usbSerialDriver;
            }
        }
        if (driver == null) {
            MsgBoxUtils.toast(this, "未找到无线音箱USB驱动");
            return;
        }

        // Without permission, this asks for it and returns. The resulting ACTION_USB_PERMISSION
        // broadcast calls openUsb again if the permission is granted.
        if (!manager.hasPermission(driver.getDevice())) {
            Intent intent = new Intent(ACTION_USB_PERMISSION);
            PendingIntent permissionIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, 0);
            manager.requestPermission(driver.getDevice(), permissionIntent);
            return;
        }

        // Open a connection to the voice box device and use its first port.
        UsbDeviceConnection connection = manager.openDevice(driver.getDevice());
        if (connection == null) {
            MsgBoxUtils.toast(this, "无法打开无线音箱USB驱动");
            return;
        }
        // Only the driver's first port is used, opened as a 9600 baud, 8 data bit, 1 stop bit, no
        // parity serial line.
        port = driver.getPorts().get(0);

        try {
            port.open(connection);
            port.setParameters(9600, 8, UsbSerialPort.STOPBITS_1, UsbSerialPort.PARITY_NONE);
        } catch (Throwable e) {
            Log.e(TAG, e.getMessage(), e);
            MsgBoxUtils.toast(this, "打开无线音箱USB驱动失败");
            return;
        }

        Toast.makeText(this, "成功连接无线音箱", Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The cameras follow the activity lifecycle. Either may be null if initCamera returned
        // early, threw, or skipped the infrared camera.
        if (rgbCamera != null) {
            rgbCamera.onResume();
        }
        if (redCamera != null) {
            redCamera.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (rgbCamera != null) {
            rgbCamera.onPause();
        }
        if (redCamera != null) {
            redCamera.onPause();
        }
    }

    /**
     * Receives frames from both cameras. A frame whose camera id equals the stored RGB id goes to
     * face recognition; any other id goes to infrared liveness, using the stored red data degree.
     * Settings are read on every frame.
     */
    private final ICamera.CameraCallBack cameraDataCallBack = new ICamera.CameraCallBack() {
        @Override
        public void cameraData(byte[] data, CameraConfig cameraConfig) {
            if (cameraConfig.getCameraId() == LocalSettingTool.getLocalSetting(MainActivity.this).getRgbCameraId()) {
                // A fresh copy is kept so takePicture can convert the frame later without
                // depending on the array passed here.
                currentPicData = new byte[data.length];
                System.arraycopy(data, 0, currentPicData, 0, data.length);

                FaceDetectManager.recognizeFace(data, cameraConfig.getPreviewWidth(), cameraConfig.getPreviewHeight(), new RecognizeListener() {
                    @Override
                    public void onDetectFace(List<FaceBean> list) {
                        // When at least one face is present the light is switched on and
                        // rectangles are drawn, scaled from the 640x480 preview. With no faces the
                        // mask is cleared.
                        if (!CollectionUtils.isNullOrEmpty(list)) {
                            lightControlTask.openLight();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    maskView.drawRect(list, PREVIEW_WIDTH, PREVIEW_HEIGHT);
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    maskView.clearRect();
                                }
                            });
                        }
                    }

                    @Override
                    public void onRecognize(UserBean userBean, DetectBean detectBean) {
                        // userBean.name is used as the face id. One face id can map to several
                        // FaceInfo rows, and each row may become its own task.
                        if (userBean == null || StringUtils.isBlank(userBean.name)) {
                            return;
                        }

                        List<FaceInfo> faceInfos = faceInfoDao.queryByFaceId(userBean.name);
                        if (CollectionUtils.isNullOrEmpty(faceInfos)) {
                            return;
                        }

                        // Throttle example: a user queued at t=0 is ignored at t=3000 and queued
                        // again at t=6000. Because the time and name update only after the
                        // temperature check, rejected attempts do not restart the window.
                        if (userBean.name.equals(lastDetectUserCode) && System.currentTimeMillis() - lastDetectTime < VALID_CHECK_INTERVAL) {
                            return;
                        }

                        // For each row, teachers are always queued, everyone is queued when no
                        // time config exists, and otherwise a row is queued only inside a window,
                        // with that window's welcome text. If no row qualifies, the face notice is
                        // shown.
                        List<CheckTask.CheckTaskInfo> checkTaskInfoList = new ArrayList<>();
                        for (FaceInfo faceInfo : faceInfos) {
                            if (faceInfo.getIdentity() == Identity.IDENTITY_TEACHER) {
                                CheckTask.CheckTaskInfo checkTaskInfo = new CheckTask.CheckTaskInfo(faceInfo, null, null);
                                checkTaskInfoList.add(checkTaskInfo);
                                continue;
                            }
                            if (CollectionUtils.isNullOrEmpty(TimeConfigTool.loadConfig())) {
                                CheckTask.CheckTaskInfo checkTaskInfo = new CheckTask.CheckTaskInfo(faceInfo, null, null);
                                checkTaskInfoList.add(checkTaskInfo);
                                continue;
                            }
                            TimeConfig attendTimeConfig = getAttendTimeConfig();
                            if (attendTimeConfig != null) {
                                CheckTask.CheckTaskInfo checkTaskInfo = new CheckTask.CheckTaskInfo(faceInfo, null, attendTimeConfig.getWelcomeText());
                                checkTaskInfoList.add(checkTaskInfo);
                            }
                        }
                        if (CollectionUtils.isNullOrEmpty(checkTaskInfoList)) {
                            showInvalidAttendTimeNotice(true);
                            return;
                        }

                        // A reading of 35.5 or lower calls refreshInvalidTempUI and queues
                        // nothing. Readings above 35.5 and below 36.0 are recorded as 36.4, and
                        // 36.0 or higher is kept. For example, 35.8 becomes 36.4 and 36.2 stays
                        // 36.2. A null reading or an exception leaves the temperature null.
                        Double temperature = null;
                        if (tempDevice != null) {
                            try {
                                temperature = tempDevice.getTemp();
                                if (temperature != null) {
                                    if (temperature.compareTo(35.5) <= 0) {
                                        refreshInvalidTempUI();
                                        return;
                                    }
                                    if (temperature.compareTo(35.5) > 0 && temperature.compareTo(36.0) < 0) {
                                        temperature = 36.4;
                                    }
                                }
                            } catch (TemperatureException e) {
                                Log.e(TAG, e.getMessage());
                            }
                        }

                        // This is the only place the throttle state changes, so it advances only
                        // when tasks are actually queued.
                        lastDetectTime = System.currentTimeMillis();
                        lastDetectUserCode = userBean.name;

                        // Every queued row for this face gets the same temperature value.
                        for (CheckTask.CheckTaskInfo checkTaskInfo : checkTaskInfoList) {
                            checkTaskInfo.setTemperature(temperature);
                            checkTask.addTaskInfo(checkTaskInfo);
                        }
                    }

                    @Override
                    public void onLiveness(LivenessBean livenessBean) {

                    }

                    @Override
                    public void onError(Status status) {
                    }
                });
            } else {
                // This branch handles any camera id other than the stored RGB id, treating it as
                // the infrared camera.
                int redCameraDataDegree = LocalSettingTool.getLocalSetting(MainActivity.this).getRedCameraDataDegree();
                FaceDetectManager.detectInfraredLiveness(data, cameraConfig.getPreviewWidth(), cameraConfig.getPreviewHeight(), redCameraDataDegree, new InfraredLiveListener() {
                    @Override
                    public void onDetectFace(List<FaceBean> list) {

                    }

                    @Override
                    public void onDetectLiveness(LivenessBean livenessBean, float fps) {

                    }

                    @Override
                    public void onError(int errorCode, String msg) {

                    }
                });
            }
        }
    };

    /**
     * The hooks are called as follows. refreshCheckUI is called from doCheck, and
     * refreshInvalidTempUI straight from onRecognize; neither goes through runOnUiThread.
     * refreshConfigUpdateUI receives status 0 while in progress, 1 when done and 2 on failure.
     */
    protected abstract int getLayoutResID();

    protected abstract void initUIComponents();

    protected abstract void refreshBannerUI();

    protected abstract void refreshCheckUI(CheckTask.CheckTaskInfo attendInfo);

    protected abstract void refreshConfigUpdateUI(String text, int status);

    protected abstract void refreshInvalidTempUI();

    protected abstract void refreshNetworkUI();

    /**
     * Every connectivity change re-runs refreshNetworkUI on the UI thread; the intent's contents
     * are not inspected.
     */
    private class NetWorkChangeBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshNetworkUI();
                }
            });
        }
    }

    private class UsbBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only detach, attach and the permission action are handled; other actions fall
            // through the switch unchanged.
            String action = intent.getAction();
            switch (action) {
                case UsbManager.ACTION_USB_DEVICE_DETACHED:
                    // Only the voice box's own detach drops its port. A null port makes doCheck
                    // skip voice box writes until the device is opened again.
                    if (port != null && port.getDriver().getDevice().equals(intent.getParcelableExtra(UsbManager.EXTRA_DEVICE))) {
                        port = null;
                        MsgBoxUtils.toast(MainActivity.this, "无线音箱USB接口断开");
                    }
                    break;
                case UsbManager.ACTION_USB_DEVICE_ATTACHED:
                // Attach and a granted permission both retry the whole open sequence; a refusal
                // asks no more.
                case ACTION_USB_PERMISSION:
                    // The true default means attach intents, which carry no permission extra,
                    // count as granted and go straight to openUsb.
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true)) {
                        openUsb();
                    }
                    break;
            }
        }
    }

    /**
     * The binder is cast to AttendBinder to reach the service instance. The data update and MQTT
     * listeners are installed each time the connection is made.
     */
    private class AttendServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            AttendBinder attendBinder = (AttendBinder) iBinder;
            attendService = attendBinder.getService();
            attendService.setDataUpdateListener(new DataRequestListener() {
                @Override
                public void begin() {
                    refreshConfigUpdateUI("正在请求配置更新，请稍候", 0);
                }

                @Override
                public void onSuccess() {
                    refreshConfigUpdateUI("配置更新完成", 1);
                    refreshBannerUI();
                }

                @Override
                public void onProgress(String progress) {
                    refreshConfigUpdateUI(progress, 0);
                }

                @Override
                public void onFailed(HttpRequestException e) {
                    refreshConfigUpdateUI("配置更新失败，请检查网络", 2);
                }

                @Override
                public void onError(DataUpdateException e) {
                    // An unregistered device gets its own message; any other error code is shown
                    // with the code appended.
                    if (e.getErrCode() == ResultCode.DEVICE_UNREGISTERED) {
                        refreshConfigUpdateUI("设备未注册，请在运维管理注册", 2);
                    } else {
                        refreshConfigUpdateUI("登录失败，请求被拒绝，错误码：" + e.getErrCode(), 2);
                    }
                }
            });

            attendService.setMqttListener(new MqttListener() {
                @Override
                public void onConnectSuccess() {
                    mqttNotice("连接服务器成功");
                    refreshNetworkUI();
                }

                @Override
                public void onConnectFailure(Throwable cause) {
                    mqttNotice("连接服务器失败");
                    refreshNetworkUI();
                }

                @Override
                public void onConnectionLost(Throwable cause) {
                    mqttNotice("与服务器连接断开");
                    refreshNetworkUI();
                }

                @Override
                public void onReconnect() {
                    mqttNotice("与服务器重新连接");
                    refreshNetworkUI();
                }

                @Override
                public void onMessageArrived(String topic, MqttMessage message) {
                }
            });

            // A config update is requested only when no config update time has been stored yet,
            // for example on first run.
            if (DeviceConfigTool.getDevice(getApplicationContext()).getConfigUpdateTime() == null) {
                attendService.updateConfig();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }

        /**
         * Posts the toast through runOnUiThread, so the MQTT listener methods may call it from any
         * thread.
         */
        private void mqttNotice(String content) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MsgBoxUtils.toast(MainActivity.this, content);
                }
            });
        }
    }
}
