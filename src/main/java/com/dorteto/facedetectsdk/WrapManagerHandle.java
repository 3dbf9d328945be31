/*
 * Holds a lazily created singleton that builds and caches one implementation per facade (init,
 * detect, register, recognize, database) and runs SDK initialization. The public init overloads
 * first create all five facades, then call a worker overload. The worker checks the static
 * INIT_FLAG, stores whether threads are opened, logs build information and hands off to the init
 * facade. The detect, register and recognize implementations receive the static instance, and the
 * license queries only forward to the init facade.
 */
package com.dorteto.facedetectsdk;

import android.content.Context;

import com.dorteto.base.module.log.LogUtils;
import com.dorteto.facedetectsdk.common.Constants;
import com.dorteto.facedetectsdk.common.Status;
import com.dorteto.facedetectsdk.listener.InitSDKCallback;

public class WrapManagerHandle {

    public static final String HEAD = "FaceDetectManager";

    /**
     * Both worker overloads check this first: when it is set, the synchronous path returns
     * Status.AlreadyInitialized and the callback path calls onSuccess without initializing again.
     */
    public static boolean INIT_FLAG;

    private FaceInitInterFace mFaceInitInterFace;
    private FaceDetectInterFace mFaceDetectInterFace;
    private FaceRegistInterFace mFaceRegistInterFace;
    private FaceRecognizeInterFace mFaceRecognizeInterFace;
    private FaceDbInterFace mFaceDbInterFace;
    private static WrapManagerHandle instance;

    /**
     * Creates the handle under a class lock on the first call and returns the cached object on
     * later calls.
     */
    public static WrapManagerHandle getInstance() {
        if (instance == null) {
            synchronized (WrapManagerHandle.class) {
                instance = new WrapManagerHandle();
            }
        }
        return instance;
    }

    /**
     * Each facade getter builds its implementation on first use, locking on the interface's class
     * object, and returns the cached field afterwards.
     */
    public FaceInitInterFace getFaceInitInterFace() {
        if (mFaceInitInterFace == null) {
            synchronized (FaceInitInterFace.class) {
                mFaceInitInterFace = new FaceInitManager();
            }
        }
        return mFaceInitInterFace;
    }

    public FaceDetectInterFace getFaceDetectInterFace() {
        if (mFaceDetectInterFace == null) {
            synchronized (FaceDetectInterFace.class) {
                // Passes the static singleton reference, and the register and recognize getters do
                // the same.
                mFaceDetectInterFace = new FaceDetectManagerImpl(instance);
            }
        }
        return mFaceDetectInterFace;
    }

    public FaceRegistInterFace getFaceRegistInterFace() {
        if (mFaceRegistInterFace == null) {
            synchronized (FaceRegistInterFace.class) {
                mFaceRegistInterFace = new FaceRegisterManager(instance);
            }
        }
        return mFaceRegistInterFace;
    }

    public FaceRecognizeInterFace getFaceRecognizeInterFace() {
        if (mFaceRecognizeInterFace == null) {
            synchronized (FaceRecognizeInterFace.class) {
                mFaceRecognizeInterFace = new FaceRecognizeManager(instance);
            }
        }
        return mFaceRecognizeInterFace;
    }

    public FaceDbInterFace getFaceDbInterFace() {
        if (mFaceDbInterFace == null) {
            synchronized (FaceDbInterFace.class) {
                mFaceDbInterFace = new FaceDbImpl();
            }
        }
        return mFaceDbInterFace;
    }

    /**
     * 获取权限 原始 同步
     *
     * @param context 上下文
     * @return 初始化状态
     */
    @Deprecated
    public Status init(Context context) {
        // 初始化接口
        getFaceInitInterFace();
        // 识别接口
        getFaceDetectInterFace();
        // 注册接口
        getFaceRegistInterFace();
        // 对比接口
        getFaceRecognizeInterFace();
        // 数据库
        getFaceDbInterFace();
        // The deprecated path always passes openThreads as true.
        return init(context, true);
    }


    /**
     * 获取权限 原始 同步
     *
     * @param context     上下文
     * @param openThreads 是否开启线程
     * @return 初始化状态
     */
    @Deprecated
    public Status init(Context context, boolean openThreads) {
        if (INIT_FLAG) {
            LogUtils.e(HEAD, "init fail : " + Status.AlreadyInitialized);
            return Status.AlreadyInitialized;
        }
        // Stored in the global Constants.OPEN_COMMON_THREAD, so it applies across the SDK.
        Constants.OPEN_COMMON_THREAD = openThreads;//  sdk内 是否使用线程
        LogUtils.i(HEAD, "Face SDK -L start init .");
        LogUtils.i(HEAD, "Face SDK -V : 2.0.11100000020220513_2149");
        // The label comes from Constants.SDK_AUTHORIZATION_VERSION: AUTHORIZATION when it is true
        // and TIME LIMIT otherwise.
        LogUtils.i(HEAD, "Face SDK -T : " + (Constants.SDK_AUTHORIZATION_VERSION ? "AUTHORIZATION" : "TIME LIMIT"));
        INIT_FLAG = false;
        return getFaceInitInterFace().init(context);
    }

    /**
     * 获取权限 原始 回调
     */
    public void init(Context context, InitSDKCallback initCallback) {
        // Forwards a null key to the three-argument overload.
        init(context, null, initCallback);
    }

    /**
     * 获取权限 原始 回调
     */
    public void init(Context context, String key, boolean openThreads, InitSDKCallback initCallback) {
        if (INIT_FLAG) {
            LogUtils.e(HEAD, "already init, do not repeat init");
            // onSuccess runs on the caller's thread before this method returns.
            initCallback.onSuccess();
            return;
        }
        Constants.OPEN_COMMON_THREAD = openThreads;//  sdk内 是否使用线程
        LogUtils.i(HEAD, "Face SDK -L start init .");
        LogUtils.i(HEAD, "Face SDK -V : 2.0.11100000020220513_2149");
        LogUtils.i(HEAD, "Face SDK -T : " + (Constants.SDK_AUTHORIZATION_VERSION ? "AUTHORIZATION" : "TIME LIMIT"));
        INIT_FLAG = false;
        // The init facade delivers the result later through initCallback; nothing is returned
        // here.
        getFaceInitInterFace().init(context, key, initCallback);
    }


    /**
     * 获取权限 原始 回调
     */
    public void init(Context context, String key, InitSDKCallback initCallback) {
        // 初始化接口
        getFaceInitInterFace();
        // 识别接口
        getFaceDetectInterFace();
        // 注册接口
        getFaceRegistInterFace();
        // 对比接口
        getFaceRecognizeInterFace();
        // 数据库
        getFaceDbInterFace();
        // Calling the four-argument overload directly creates only the init facade; the other
        // facades wait for their own getters.
        init(context, key, true, initCallback);
    }


    /**
     * 是否为 正式授权版本
     */
    public boolean isLicenseVersion() {
        // Creates the init facade first if it does not exist yet.
        return getFaceInitInterFace().isLicenseVersion();
    }


    /**
     * 判断是否已经获取到了权限
     *
     * @param context 上下文
     * @return 是否已经获取到了权限
     */
    public boolean isLicensed(Context context) {
        return getFaceInitInterFace().isLicensed(context);
    }
}
