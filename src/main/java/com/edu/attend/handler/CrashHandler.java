/*
 * Installs itself as the process-wide default uncaught-exception handler; when any thread dies
 * with an uncaught throwable it writes the stack trace to a file under the app's crash_log
 * directory and then kills the process. init must run first, since it supplies the context used to
 * locate that directory.
 */
package com.edu.attend.handler;

import android.content.Context;
import android.util.Log;

import com.edu.attend.utils.AppUtils;
import com.edu.attend.utils.IOUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final static String TAG = CrashHandler.class.getName();

    private static CrashHandler crashHandler;

    private Context context;

    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {

    }

    public static CrashHandler getInstance() {
        if (crashHandler == null) {
            synchronized (CrashHandler.class) {
                if (crashHandler == null) {
                    crashHandler = new CrashHandler();
                }
            }
        }
        return crashHandler;
    }

    public void init(Context context) {
        // Keeps the application context rather than the caller's, so an Activity passed in is not
        // held for the life of the process.
        this.context = context.getApplicationContext();
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        saveCrashLogFile(e);
        //杀死该应用进程
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }

    public void saveCrashLogFile(Throwable e) {
        // The file name is the current epoch time in milliseconds, so successive crashes produce
        // separate files that sort by time.
        File file = new File(AppUtils.getLocalDirectory(context, "/crash_log"), String.valueOf(System.currentTimeMillis()));
        PrintWriter writer = null;
        try {
            writer = new PrintWriter(new FileWriter(file));
            e.printStackTrace(writer);
            writer.flush();
        } catch (IOException ex) {
            Log.e(TAG, ex.getMessage(), ex);
        } finally {
            IOUtils.closeResource(writer);
        }
    }

    private String getStackTraceString(Throwable tr) {
        if (tr == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }
}
