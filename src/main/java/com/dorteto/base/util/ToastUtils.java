/*
 * Shows a short toast through the Application from Utils, so Utils.init must have run first.
 */
package com.dorteto.base.util;

import android.widget.Toast;

public class ToastUtils {

    public static void showShort(String msg) {
        Toast.makeText(Utils.getApp(), msg, Toast.LENGTH_SHORT).show();
    }
}
