/*
 * Loads libinitLib when the class is first used and exposes its native functions as static
 * methods, with public wrappers forwarding to the private natives. initCoreToNative stores a
 * callback in nativeCB before calling init, so init2 can notify it. When init2 gets true it also
 * schedules reInit on the main-thread Handler, which keeps rescheduling itself while reInit
 * returns true and the retry budget lasts.
 */
package com.dorteto.init;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InitUtils {
    private static final String CoreService = "com.dorteto.adv.library.CoreService";
    public final static String TAG="Face_JNI";

    static {
        System.loadLibrary("initLib");    //加载动态库文件libinitLib.so
    }
    public static native void init();
    public static native boolean IsNormalHardware();
    private static native boolean reInit();

    public static nativeCallback nativeCB=null;

    private static Handler MainHandler = new Handler(Looper.getMainLooper());
    /**
     * Milliseconds passed to postDelayed, so each reInit attempt runs 3 s after the previous one.
     */
    private static long delayTime = 3000; //延时初始化
    private static int retryMaxTimes = 5; //最多重试5次
    private static int currentRetryTimes = 0;

    private static void initCoreToNative(nativeCallback nativecb)
    {
        nativeCB=nativecb;

        init();
        Log.d(TAG, "initCoreToNative: ");

    }
    public static native void setADebug();
    public static native void setStringC();
    public static native void setStringB();
    public static native String getValidStatus();
    public static boolean IsLicenceMode()
    {
        return IsLicenceModeFromJNI();
    }
    public static boolean IsInitAdvM()
    {
        return IsInitAdvMFromJNI();
    }
    private static native boolean IsLicenceModeFromJNI();
    private static native boolean IsInitAdvMFromJNI();
    private static void init2(boolean bret)
    {
       if(nativeCB!=null)
       {
           nativeCB.nativeInitCB();
           Log.d(TAG, "nativeCB.nativeInitCB(): ");
       }
       else
        Log.e(TAG,"init2 callback is null ");

        if(bret)
        {
            Log.d(TAG, "delayreInit ");
            delayreInit();
        }
    }
    private static void delayreInit()
    {
        MainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // reInit runs before the limit is checked, so a chain makes at most six calls: the
                // first, then five reschedules as currentRetryTimes goes from 0 to 5. The counter
                // is never reset, so later chains share that budget, and a false result stops the
                // chain at once.
                if(true == InitUtils.reInit()&&currentRetryTimes < retryMaxTimes)
                {
                    currentRetryTimes++;
                    InitUtils.delayreInit();
                }
            }
        }, delayTime);
    }

    public static String stringFromJNIEx()
    {
        return stringFromJNI();
    }
    private static native String stringFromJNI();

}
