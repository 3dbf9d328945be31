/*
 * Abstract activity that fixes the setup order for subclasses. It sets the content view from
 * getLayoutId, reads the screen size, then runs initViews, initData and initListeners. It also
 * offers one reusable progress dialog, the app's version name and a network check.
 */
package com.dorteto.base.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.dorteto.base.util.ScreenUtils;

/**
 * baseActivity
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected static final String TAG = "BaseActivity";
    protected Context mContext;
    protected int mScreenWidth;
    protected int mScreenHeight;
    public  Intent  mIntent;
    /**
     * Returns null when the package manager cannot find this app's own package. The failure is
     * only logged.
     */
    private PackageInfo getPackageInfo() {
        PackageManager pm = getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(getPackageName(), 0);
            return pi;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, e.getMessage());
        }
        return pi;
    }
    public String getVersionName() {
        if (getPackageInfo() != null) {
            return getPackageInfo().versionName;
        }
        // Empty string when package info is missing, so callers never get null.
        return "";
    }
    /** 判断网络是否可用 */
    public static boolean isNetworkAvailable(Context context) {
        // True as soon as any reported network is CONNECTED. A missing connectivity service or a
        // null list gives false.
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
        } else {
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mIntent = new Intent();
        // The layout is set before the init hooks so that initViews can look up views in it.
        setContentView(getLayoutId());
        getScreenWidthAndHeight();
        // An exception in any hook is logged and swallowed, so the later hooks are skipped and the
        // activity stays open half set up. String.valueOf turns a null message into "null".
        try {
            initViews();
            initData();
            initListeners();
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }
    /**
     * One ProgressDialog is created on the first showDialog and then reused. Calling showDialog
     * again while it is showing only replaces the message.
     */
    private AlertDialog dialog;
    public void showDialog(String value) {
        if(dialog==null){
            dialog = new ProgressDialog(this);
        }
        dialog.setMessage(value);
        if(!dialog.isShowing())
            dialog.show();
    }
    public void dissmisDialog() {
        if(dialog!=null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
    public String getStringValue(int id){
        return this.getResources().getString(id);
    }
    /**
     * 获取xml布局文件
     */
    public abstract int getLayoutId();
    /**
     * 初始化控件
     */
    public abstract void initViews();
    public abstract void initListeners();

    public abstract void initData();

    public void getScreenWidthAndHeight() {
        mScreenWidth = ScreenUtils.getScreenWidth();
        mScreenHeight = ScreenUtils.getScreenHeight();
    }
}
