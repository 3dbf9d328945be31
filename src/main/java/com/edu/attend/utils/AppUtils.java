/*
 * Static helpers for app-private and public download directories, network state, package version
 * info, restarting the process and downloading a file. downloadFile writes into a sibling .tmp
 * file and renames it onto the target, so the target name only appears once the copy loop has
 * finished.
 */
package com.edu.attend.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;

import com.edu.attend.exception.HttpRequestException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class AppUtils {

    private static final String TAG = AppUtils.class.getName();

    /**
     * 版本文件目录名称.
     */
    private static final String VERSION_DIR = "edu_version";

    /**
     * 打卡图片目录名称.
     */
    private static final String PHOTO_DIR = "photo";

    /**
     * 临时文件扩展名.
     */
    public static final String TEMP_EXT = ".tmp";

    /**
     * 版本文件扩展名.
     */
    public static final String VERSION_EXT = ".apk";

    /**
     * 打卡图片扩展名.
     */
    public static final String ATTEND_PHOTO_EXT = ".jpg";

    /**
     * 获取应用目录.
     *
     * @param ctx 上下文对象
     * @param dir 应用目录名称
     * @return File
     */
    public static File getLocalDirectory(Context ctx, String dir) {
        // The path is under the app's internal files directory. mkdirs also creates any missing
        // parent folders.
        File f = new File(ctx.getFilesDir(), dir);
        // 如果目录不存在，则创建
        if (!f.exists()) {
            f.mkdirs();
        }
        return f;
    }

    /**
     * 获取应用版本目录.
     *
     * @param versionCode 版本号
     * @return File
     */
    public static File getLocalVersionFile(Context ctx, int versionCode) {
        File versionDir = new File(getPublicDownloadDirectory(), VERSION_DIR);
        if (!versionDir.exists()) {
            versionDir.mkdirs();
        }
        // The file sits in the public Downloads folder, e.g. version code 12 gives
        // Downloads/edu_version/12.apk.
        return new File(versionDir, versionCode + VERSION_EXT);
    }

    /**
    * 获取公开的系统下载目录.
    *
    */
    public static File getPublicDownloadDirectory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    /**
     * 获取网络是否连接.
     *
     * @return boolean
     */
    public static boolean isNetworkConnected(Context ctx) {
        // A null context, or no active network, yields false.
        if (ctx != null) {
            ConnectivityManager con = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = con.getActiveNetworkInfo();
            if (info != null) {
                return info.isAvailable();
            }
        }
        return false;
    }

    /**
     * 获取应用的版本编码.
     *
     * @return Integer
     */
    public static Integer getVersionCode(Context ctx) {
        PackageManager packageManager = ctx.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(ctx.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Callers get null rather than an exception if the package lookup fails;
            // getVersionName behaves the same way.
            return null;
        }
    }

    /**
     * 获取应用程序版本的名称.
     *
     * @return String
     */
    public static String getVersionName(Context ctx) {
        PackageManager packageManager = ctx.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(ctx.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static void restartApp(Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        if (pm == null) {
            return;
        }
        Intent intent = pm.getLaunchIntentForPackage(ctx.getPackageName());
        if (intent != null) {
            // CLEAR_TOP makes an existing instance of the launch activity come to the front with
            // the activities above it removed.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ctx.startActivity(intent);
        }
        // 退出应用程序
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 根据文件链接下载文件.
     *
     * @param downloadLink 文件远程链接
     * @param destFile     本地的目标文件
     * @return boolean
     */
    public static boolean downloadFile(String downloadLink, File destFile) {

        // Rejects a blank link, a null target or a target that is an existing directory before any
        // network access.
        if (StringUtils.isBlank(downloadLink) || destFile == null || destFile.isDirectory()) {
            return false;
        }
        // A target of /x/app.apk is first written as /x/app.apk.tmp in the same folder.
        File tempFile = new File(destFile.getParent(), destFile.getName() + TEMP_EXT);
        BufferedInputStream input = null;
        BufferedOutputStream output = null;
        try {
            // 先写入临时文件
            input = new BufferedInputStream(HttpUtils.getFile(downloadLink));
            output = new BufferedOutputStream(new FileOutputStream(tempFile));
            int n;
            byte[] buf = new byte[1024];
            while ((n = input.read(buf)) != -1) {
                output.write(buf, 0, n);
            }
            // 下载完毕，将临时文件重命名为目标文件
            tempFile.renameTo(destFile);
            return true;
        } catch (HttpRequestException e) {
            Log.e(TAG, e.getMessage(), e);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        } catch (Exception e) {
            // Any failure is logged and falls through to return false.
            Log.e(TAG, e.getMessage(), e);
        } finally {
            IOUtils.closeResource(input);
            IOUtils.closeResource(output);
            // 如果临时文件存在，则删除
            if (tempFile.exists()) {
                tempFile.delete();
            }
        }
        return false;
    }
}
