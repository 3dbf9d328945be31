/*
 * Base for full-screen activities, giving them a shared call that hides system bars.
 */
package com.edu.attend.activity;

import android.app.Activity;

/**
 * 界面基类，做一些公共操作
 */
public class BaseActivity extends Activity {
    protected void hideBottomMenu() {
        // 隐藏导航栏并全屏（沉浸式）
        getWindow().getDecorView().setSystemUiVisibility(4102);
    }
}
