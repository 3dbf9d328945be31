package com.dorteto.base.util;

import android.content.res.Configuration;

import com.dorteto.adv.library.common.utils.ScreenUtils2;

public class ScreenUtils {

    public static int getScreenWidth() {
        return ScreenUtils2.getScreenWidth(Utils.getApp());
    }

    public static int getScreenHeight() {
        return ScreenUtils2.getScreenHeight(Utils.getApp());
    }

    public static boolean isLandscape() {
        return Utils.getApp().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
