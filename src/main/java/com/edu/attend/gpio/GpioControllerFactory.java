/*
 * Lazily created singleton whose one public action works only on hardware whose Build.MODEL
 * contains "3568": it obtains MyManager for the application context, registers this app's
 * SplashActivity as the default launcher and binds the manager's AIDL service. On any other model
 * it does nothing, and any exception from those calls is logged and swallowed.
 */
package com.edu.attend.gpio;

import android.os.Build;
import android.util.Log;

import com.edu.attend.activity.EduApplication;
import com.ys.rkapi.MyManager;

public class GpioControllerFactory {

    private final static String TAG = "GpioControllerFactory";
    private static volatile GpioControllerFactory instance;

    private final static String RK3288 = "rk3288";
    public final static String RK3568_R = "rk3568_r";

    private GpioControllerFactory() {

    }

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
     * built instance, and the lock ensures only one is created.
     */
    public static GpioControllerFactory getInstance() {
        if (instance == null) {
            synchronized (GpioControllerFactory.class) {
                if (instance == null) {
                    instance = new GpioControllerFactory();
                }
            }
        }
        return instance;
    }

    public void createGpioController() {
        try {
            // A substring test, so any model name containing 3568 matches, not only one equal to
            // the RK3568_R constant.
            if (Build.MODEL.contains("3568")) {
                MyManager myManager = MyManager.getInstance(EduApplication.getAppContext());
                myManager.setDefaultLauncher("com.edu.attend/com.edu.attend.activity.SplashActivity");
                myManager.bindAIDLService(EduApplication.getAppContext());
            }
        } catch (Exception e) {
            Log.e(TAG, "======> gpio 通道建立失败", e);
        }
    }

    private void printDeviceInfo() {
        Log.i(TAG, "======> Device Information:");
        Log.i(TAG, "品牌 Brand: " + Build.BRAND);
        Log.i(TAG, "型号 Model: " + Build.MODEL);
        Log.i(TAG, "设备名 Device: " + Build.DEVICE);
        Log.i(TAG, "制造商 Manufacturer: " + Build.MANUFACTURER);
        Log.i(TAG, "产品名 Product: " + Build.PRODUCT);
        Log.i(TAG, "Android Version: " + Build.VERSION.RELEASE);
        Log.i(TAG, "SDK Version: " + Build.VERSION.SDK_INT);
        Log.i(TAG, "主板 Board: " + Build.BOARD);
        Log.i(TAG, "硬件 Hardware: " + Build.HARDWARE);
    }
}
