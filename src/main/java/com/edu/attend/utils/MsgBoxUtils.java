/*
 * Shows Android toasts and dialogs; calls must run on a thread with a Looper, normally the main
 * thread, and dialogs need a context that can host a window, such as an Activity.
 */
package com.edu.attend.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

/**
 * Toasts and dialogs shown to the user.
 */
public abstract class MsgBoxUtils {

    public static void toast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void alert(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * okListener runs only on OK; Cancel here, and OK in alert with its null listener, just
     * dismiss the dialog.
     */
    public static void confirm(Context context, String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, okListener)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
