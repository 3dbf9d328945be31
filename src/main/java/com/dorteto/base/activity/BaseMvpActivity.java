/*
 * Abstract portrait activity that pairs each screen with a presenter. onCreate sets the layout,
 * builds the presenter through createPresenter and attaches this activity as its view, then runs
 * the init hooks; onDestroy detaches the presenter. Every lifecycle step is logged under one tag
 * with the subclass's simple name. A single progress dialog, the version name and a network check
 * are offered as in the plain base activity.
 */
package com.dorteto.base.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dorteto.base.module.log.LogUtils;
import com.dorteto.base.util.ScreenUtils;

/**
 * baseActivity
 */
public abstract class BaseMvpActivity<P extends BasePresenter> extends AppCompatActivity implements BaseView {

    protected static final String TAG = "BaseActivity";
    /**
     * Shared tag for the page lifecycle logs written by the onCreate to onDestroy overrides.
     */
    protected static final String TAG_PSS = "dorteto_pss";

    private String currentPage;
    protected Context mContext;
    protected int mScreenWidth;
    protected int mScreenHeight;
    public  Intent mIntent;
    private P presenter;

    /**
     * Returns null when this app's own package is not found. The failure is logged as an error.
     */
    private PackageInfo getPackageInfo() {
        PackageManager pm = getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(getPackageName(), 0);
            return pi;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(TAG, e.getMessage());
        }
        return pi;
    }
    public String getVersionName() {
        if (getPackageInfo() != null) {
            return getPackageInfo().versionName;
        }
        return "";
    }
    /** 判断网络是否可用 */
    public static boolean isNetworkAvailable(Context context) {
        // True once any network reports CONNECTED. No connectivity service or a null list gives
        // false.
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

    public P getPresenter() {
        return presenter;
    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every subclass is locked to portrait before its layout is set.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        currentPage = this.getClass().getSimpleName();
        LogUtils.i(TAG_PSS,"pss_cp_created " + currentPage);
        mContext = this;
        mIntent = new Intent();
        setContentView(getLayoutId());
        getScreenWidthAndHeight();
        // createPresenter must not return null, because the attach call runs outside the try below
        // and a null presenter crashes onCreate. The presenter is attached before the init hooks,
        // so they can use getPresenter and it can reach this view.
        presenter = createPresenter();
        presenter.onAttach(this);
        // A failure in any hook is logged and the remaining hooks are skipped. initMap runs
        // between initData and initListeners and receives the saved state.
        try {
            initViews();
            initData();
            initMap(savedInstanceState);
            initListeners();
        } catch (Exception e) {
            LogUtils.e(TAG, String.valueOf(e.getMessage()));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        //页面启动
        LogUtils.i(TAG_PSS,"pss_cp_start  " + currentPage);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        //页面重新启动
        LogUtils.i(TAG_PSS,"pss_cp_restart  " + currentPage);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //页面回复
        LogUtils.i(TAG_PSS,"pss_cp_resume " + currentPage);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //页面暂停
        LogUtils.i(TAG_PSS,"pss_cp_pause  " + currentPage);
    }

    @Override
    protected void onStop() {
        super.onStop();
        //页面停止
        LogUtils.i(TAG_PSS,"pss_cp_stop  " + currentPage);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //页面结束
        LogUtils.i(TAG_PSS,"pss_cp_destroy  " + currentPage);
        // After this the presenter's getView returns null, so any work that finishes later must
        // check it.
        presenter.onDetach();
        // A dialog still showing would leak its window past the destroyed activity.
        dissmisDialog();
    }

    private AlertDialog dialog;

    /**
     * Empty implementations of the view contract. Subclasses override them to show or hide their
     * own loading state.
     */
    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    /**
     * Shortcut for a dialog the user can cancel.
     */
    public void showDialog(String value) {
        showDialog(value,true);
    }

    public void showDialog(String value,boolean cancelable) {
        // One ProgressDialog is created on first use and then reused. A call while it is showing
        // only updates the message and the cancelable flag.
        if(dialog == null){
            dialog = new ProgressDialog(this);
        }
        dialog.setCancelable(cancelable);
        dialog.setMessage(value);
        if(!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dissmisDialog() {
        if(dialog != null) dialog.dismiss();
    }

    public String getStringValue(int id){
        return this.getResources().getString(id);
    }

    protected abstract P createPresenter();
    /**
     * 获取xml布局文件
     */
    public abstract int getLayoutId();

    /**
     * 初始化数据
     */
    public  void initMap(Bundle savedInstanceState){ }

    public abstract void initViews();
    public abstract void initListeners();
    public abstract void initData();

    public void getScreenWidthAndHeight() {
        mScreenWidth = ScreenUtils.getScreenWidth();
        mScreenHeight = ScreenUtils.getScreenHeight();
    }
}
