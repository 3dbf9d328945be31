/*
 * Startup screen that gates entry to the app: it asks for any missing runtime permissions, makes
 * sure a device record exists, and then configures and starts the face SDK. When no record is
 * stored locally, it registers one with the server on a background thread. Control moves from
 * onCreate through requestPermissions, checkInit and initSDK to startMainActivity, and
 * onRequestPermissionsResult re-enters checkInit once everything is granted. A device that the
 * server reports as unregistered goes to RegisterActivity instead; other failures only show a
 * message and leave the splash open.
 */
package com.edu.attend.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.PermissionChecker;

import com.dorteto.base.DortetoManager;
import com.dorteto.facedetectsdk.FaceDetectManager;
import com.dorteto.facedetectsdk.common.ConfigLib;
import com.dorteto.facedetectsdk.common.Status;
import com.dorteto.facedetectsdk.listener.InitSDKCallback;
import com.edu.attend.R;
import com.edu.attend.config.DeviceConfigTool;
import com.edu.attend.constant.ResultCode;
import com.edu.attend.domain.AttendDevice;
import com.edu.attend.exception.DataUpdateException;
import com.edu.attend.exception.HttpRequestException;
import com.edu.attend.gpio.GpioControllerFactory;
import com.edu.attend.utils.DataRequestUtils;
import com.edu.attend.utils.DeviceUtils;
import com.edu.attend.utils.MsgBoxUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动Activity
 */
public class SplashActivity extends BaseActivity {
    /**
     * Tags this activity's permission request so that onRequestPermissionsResult ignores results
     * for any other code.
     */
    protected static final int PERMISSIONS_REQUEST_CODE = 99;
    private ImageView ivLogo;
    private TextView tvProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        hideBottomMenu();

        ivLogo = findViewById(R.id.iv_logo);
        tvProgress = findViewById(R.id.tv_progress);

        ivLogo.setImageResource(R.drawable.welcome_wxy);

        // If anything is missing, the system dialog is shown and startup continues from
        // onRequestPermissionsResult instead.
        boolean permission = requestPermissions(false);
        if (permission) checkInit();
    }

    private void checkInit() {
        // 本地没有设备信息时(首次使用)向服务器注册设备
        final AttendDevice device = DeviceConfigTool.getDevice(getApplicationContext());
        if (device == null) {
            // Network work runs off the main thread; every UI change it makes goes through
            // runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String deviceId = DeviceUtils.getDeviceId(SplashActivity.this);
                    try {
                        AttendDevice device = DataRequestUtils.register(getApplicationContext(), deviceId, null);
                        DeviceConfigTool.refreshDeviceInfo(SplashActivity.this, device);
                        // Called on the worker thread; initSDK posts its notice through
                        // runOnUiThread, so the UI is still updated on the main thread.
                        initSDK(device);
                    } catch (final HttpRequestException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MsgBoxUtils.alert(SplashActivity.this, "初次使用，请确保网络正常");
                            }
                        });
                    } catch (final DataUpdateException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // An unregistered device still gets its GPIO controller, as on the
                                // normal path, before moving to RegisterActivity.
                                if (e.getErrCode() == ResultCode.DEVICE_UNREGISTERED) {
                                    // 创建GPIO控制器
                                    GpioControllerFactory.getInstance().createGpioController();
                                    startActivity(new Intent(SplashActivity.this, RegisterActivity.class));
                                    finish();
                                } else
                                    MsgBoxUtils.alert(SplashActivity.this, e.getMessage());
                            }
                        });
                    }
                }
            }).start();
        } else {
            initSDK(device);
        }
    }

    /**
     * The static ConfigLib flags are set before FaceDetectManager.init is called. Both liveness
     * flags are reset to false first, so values left from an earlier run do not carry over.
     * livenessType 1 turns on detectWithLiveness, 0 turns on doubleCameraWithInfraredLiveness, and
     * null or any other value leaves both off.
     */
    protected void initSDK(final AttendDevice device) {
        refreshNoticeUI("人脸初始化中，请稍候...", getResources().getColor(R.color.notice));
        DortetoManager.getInstance().init(getApplication());
        // A null threshold keeps whatever featureThreshold already holds.
        if (device.getDetectThreshold() != null)
            ConfigLib.featureThreshold = device.getDetectThreshold();
        ConfigLib.saveHeadPic = false;
        ConfigLib.doubleCameraWithInfraredLiveness = false;
        ConfigLib.detectWithLiveness = false;
        if (device.getLivenessType() != null) {
            Integer livenessType = device.getLivenessType();
            switch (livenessType) {
                case 1:
                    ConfigLib.detectWithLiveness = true;
                    break;
                case 0:
                    ConfigLib.doubleCameraWithInfraredLiveness = true;
                    break;
            }
        }

        FaceDetectManager.init(this, new InitSDKCallback() {
            @Override
            public void onSuccess() {
                // 进入主页面
                startMainActivity(device);
            }

            @Override
            public void onFailed(Status status, String msg) {
                // 提示人脸SDK启动失败
                refreshNoticeUI(msg, Color.RED);
            }
        });
    }

    /**
     * Creates the GPIO controller before the main screen opens, then finishes the splash so that
     * back does not return here.
     */
    private void startMainActivity(AttendDevice device) {
        // 创建GPIO控制器
        GpioControllerFactory.getInstance().createGpioController();
        startActivity(new Intent(SplashActivity.this, getMainActivity(device)));
        finish();
    }

    /**
     * uiStyle 0 opens LargeMainActivity, 1 opens SimpleMainActivity, and every other value, for
     * example 2 or -1, opens MobileMainActivity.
     */
    private Class<? extends MainActivity> getMainActivity(AttendDevice device) {
        int uiStyle = device.getUiStyle();
        if (uiStyle == 0)
            return LargeMainActivity.class;
        else if (uiStyle == 1)
            return SimpleMainActivity.class;
        else
            return MobileMainActivity.class;
    }

    /**
     * Posts to the UI thread, so callers on the registration thread or in SDK callbacks can use
     * it.
     */
    private void refreshNoticeUI(final String msg, final int color) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvProgress.setTextColor(color);
                tvProgress.setText(msg);
            }
        });
    }

    /**
     * Returns true only when no listed permission is missing. isCallbackMethod is true when called
     * from the result callback, so missing permissions are not requested again there, and startup
     * goes no further.
     */
    private boolean requestPermissions(boolean isCallbackMethod) {
        String[] permissions = checkOrAddPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.INTERNET,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION
        );
        if (permissions != null && permissions.length > 0) {
            // 防止死循环调用
            if (!isCallbackMethod && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(permissions, PERMISSIONS_REQUEST_CODE);
            }
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_CODE && requestPermissions(true)) {
            checkInit();
        }
    }

    /**
     * 判断权限 如果未获取则添加
     *
     * @param permissionArray 权限
     * @return 返回Array
     */
    private String[] checkOrAddPermissions(String... permissionArray) {
        // Below API 23 nothing is added, so the result is empty and every permission counts as
        // granted. From API 23 up, apps targeting 23 or higher use the activity's own check, and
        // older targets use PermissionChecker, which also consults app-op state.
        List<String> strings = new ArrayList<>();
        if (permissionArray != null) {
            for (String str : permissionArray) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
                        if (checkSelfPermission(str) != PackageManager.PERMISSION_GRANTED) {
                            strings.add(str);
                        }
                    } else {
                        if (PermissionChecker.checkSelfPermission(this, str)
                                != PermissionChecker.PERMISSION_GRANTED) {
                            strings.add(str);
                        }
                    }
                }
            }
        }
        return strings.toArray(new String[0]);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
