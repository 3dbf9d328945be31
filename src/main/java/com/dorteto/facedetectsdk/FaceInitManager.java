/*
 * Brings up the face-recognition SDK. It prepares the working directories, copies the native
 * library out of assets, starts the ad SDK, checks or applies for a licence, then runs initSdk.
 * initSdk starts the face engine, feature stores, database, detector, worker threads and optional
 * infrared liveness, in that order. All three init overloads share this set-up; the root-path
 * overload rewrites the static Constants paths first. Instance state is the application context, a
 * run-once flag for the ad SDK and the common thread, which release() stops and clears.
 */
package com.dorteto.facedetectsdk;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.dorteto.adv.library.AdSdkManager;
import com.dorteto.adv.library.SettingManager;
import com.dorteto.adv.library.verifylicense.VLUtils;
import com.dorteto.adv.library.verifylicense.VListener;
import com.dorteto.base.DortetoManager;
import com.dorteto.base.module.log.LogUtils;
import com.dorteto.base.module.utils.FileUtils;
import com.dorteto.crypt.BaseLicense;
import com.dorteto.deblocks.FaceManager;
import com.dorteto.deblocks.common.ErrorCode;
import com.dorteto.faceSDK.ResultMessage;
import com.dorteto.faceSDK.SDKManager;
import com.dorteto.face_tool.FaceFeatureTool;
import com.dorteto.facedetectsdk.common.ConfigLib;
import com.dorteto.facedetectsdk.common.Constants;
import com.dorteto.facedetectsdk.common.Status;
import com.dorteto.facedetectsdk.common.FeatureToolCache;
import com.dorteto.facedetectsdk.detection.FaceRecognizer;
import com.dorteto.facedetectsdk.detection.InfraredLivenessManager;
import com.dorteto.facedetectsdk.detection.Nv21ToBitmapManager;
import com.dorteto.facedetectsdk.listener.InitSDKCallback;
import com.dorteto.facedetectsdk.result.FaceDetectCommonThread;
import com.dorteto.infrared.LiveSDKManager;
import com.dorteto.init.InitUtils;
import com.dorteto.module.attdb.DbManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 人脸识别初始化管理类
 */
public class FaceInitManager implements FaceInitInterFace {
    /**
     * Set by every init overload and by isLicensed. initAdSdk and initSdk read it, so neither may
     * run before it has been assigned.
     */
    private Context appContext;
    /**
     * Keeps initAdSdk to one run per instance, whichever of init or isLicensed calls it first.
     */
    private boolean adSdkInitialized;
    /**
     * Created lazily by initSdk and dropped by release().
     */
    private FaceDetectCommonThread commonThread;

    /**
     * Synchronous variant. A failed license check returns at once, without applying for a license,
     * unlike init(context, callback).
     */
    @Override
    @Deprecated
    public Status init(Context context) {
        // Keeping the application context means an Activity passed in is not retained.
        appContext = context.getApplicationContext();
        // The cast throws ClassCastException if getApplicationContext does not return an
        // Application.
        DortetoManager.getInstance().init((Application) appContext);
        // PATH_DORTETO must exist before copyNativeLibrary writes into it below.
        FileUtils.createOrExistsDir(Constants.PATH_DORTETO);
        FileUtils.createOrExistsDir(Constants.PATH_DORTETO_ATT);
        FileUtils.createOrExistsDir(Constants.PATH_DORTETO_ATT_PIC);
        // 数据库单独定义
        FileUtils.createOrExistsDir(Constants.PATH_DORTETO_ATT_DB);

        FileUtils.createOrExistsDir(Constants.PATH_DORTETO_ATT_FEATURE);

        FileUtils.createOrExistsDir(Constants.PATH_DORTETO_ATT_DEBUG_PIC);

        //将so拷贝到特定目录
        copyNativeLibrary(appContext);


        //初始化广告SDK
        initAdSdk();

        //SDK授权
        if (Constants.SDK_AUTHORIZATION_VERSION) {
            // This runs after initAdSdk, so AdSdkManager has already been configured and
            // initialised when the licence is checked.
            boolean isVerifySuccess = VLUtils.verify();
            if (!isVerifySuccess) {
                LogUtils.e("FaceDetectManager", "init fail : " + Status.AuthorizationVerifyFail);
                return Status.AuthorizationVerifyFail;
            }
        }
        // This is logged on both paths: after a check that passed, and when
        // SDK_AUTHORIZATION_VERSION is false and no check ran at all.
        LogUtils.i("FaceDetectManager", "init authorization success");

        // Passing null means failures are reported only through the returned Status.
        return initSdk(null);
    }

    /**
     * Asynchronous variant. When verification fails, it checks hardware, then network, then
     * applies for a license and continues initSdk from the listener. Every failure branch ends
     * with a return or onFailed, so the callback is never given a success after a failure.
     */
    @Override
    public void init(final Context context, final InitSDKCallback initCallback) {
        // Repeats the synchronous variant's set-up step for step, so a change to one sequence
        // needs the same change in the other.
        appContext = context.getApplicationContext();
        DortetoManager.getInstance().init((Application) appContext);
        FileUtils.createOrExistsDir(Constants.PATH_DORTETO);
        FileUtils.createOrExistsDir(Constants.PATH_DORTETO_ATT);
        FileUtils.createOrExistsDir(Constants.PATH_DORTETO_ATT_PIC);
        // 数据库单独定义
        FileUtils.createOrExistsDir(Constants.PATH_DORTETO_ATT_DB);
        FileUtils.createOrExistsDir(Constants.PATH_DORTETO_ATT_FEATURE);

        FileUtils.createOrExistsDir(Constants.PATH_DORTETO_ATT_DEBUG_PIC);

        //将so拷贝到特定目录
        copyNativeLibrary(appContext);

        //初始化广告SDK
        initAdSdk();

        //SDK授权
        if (Constants.SDK_AUTHORIZATION_VERSION) {
            // A passing verify goes straight to initSdk on the calling thread. Only a failure
            // leads into the hardware, network and apply path below.
            boolean isVerifySuccess = VLUtils.verify();
            if (!isVerifySuccess) {
                LogUtils.i("FaceDetectManager", "init authorization apply license");

                // Hardware is checked before the network, so a device mismatch is reported even
                // when offline.
                boolean IsNormalHardware = InitUtils.IsNormalHardware();
                if (!IsNormalHardware) {
                    LogUtils.e("FaceDetectManager", "init authorization check deviceWrong");
                    if (initCallback != null) {
                        // Reported as LicenseInvalidOrTimeout, the same status initSdk uses when
                        // FaceManager rejects the licence, so callers can tell the two apart only
                        // by the message.
                        initCallback.onFailed(Status.LicenseInvalidOrTimeout, "authorization check deviceWrong");
                    }
                    return;
                }
                boolean isNetworkAvailable = isNetworkAvailable(context);
                if (!isNetworkAvailable) {
                    LogUtils.e("FaceDetectManager", "apply license fail network unavailable");
                    if (initCallback != null) {
                        initCallback.onFailed(Status.AuthorizationVerifyFail, "Network is unavailable");
                    }
                    return;
                }

                // From here the result arrives later through the listener. init returns at once,
                // and initSdk with its callback runs on whichever thread invokes onComplete.
                VLUtils.applyLicense(new VListener() {
                    @Override
                    public void onComplete() {
                        // The license is checked again after applying. initSdk runs only if this
                        // second check passes.
                        boolean isSuccess = VLUtils.verify();
                        if (isSuccess) {
                            LogUtils.i("FaceDetectManager", "init authorization apply license complete verify success");
                            // initSdk gets the same callback, so its own failures and the final
                            // onSuccess reach the caller from inside this listener.
                            initSdk(initCallback);
                        }
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        LogUtils.e("FaceDetectManager", "ATT SDK call apply license fail code : " + code + " msg : " + msg);
                        if (initCallback != null) {
                            // Code -210 is reported as a verification failure. All other codes are
                            // reported as an apply error.
                            if (code == -210) {
                                initCallback.onFailed(Status.AuthorizationVerifyFail, msg);
                            } else {
                                initCallback.onFailed(Status.AuthorizationApplyError, msg);
                            }
                        }
                    }
                });
            } else {
                // The licence is already valid, so no hardware or network check is made.
                initSdk(initCallback);
            }
        } else {
            // When licence checking is switched off, initSdk runs without any verification.
            initSdk(initCallback);
        }

    }

    /**
     * Overrides the shared static paths before delegating, so the directories created by
     * init(context, callback) use the new root. Example: root "/sdcard/x" gives feature
     * "/sdcard/x/feature", db "/sdcard/x/db" and debug pics "/sdcard/x/pic/debug". PATH_DORTETO is
     * not changed, so the native library still goes to its default place. An empty or null root
     * keeps the current paths.
     */
    @Override
    public void init(Context context, String setRootPath, InitSDKCallback callback) {
        // 判断 路径
        if (!TextUtils.isEmpty(setRootPath)) {
            // These are static fields, so they stay changed for every later init call in the
            // process.
            Constants.PATH_DORTETO_ATT = setRootPath;
            Constants.PATH_DORTETO_ATT_FEATURE = Constants.PATH_DORTETO_ATT + "/feature";
            // Assigned before PATH_DORTETO_ATT_DEBUG_PIC, which is built from this new value and
            // not from the old one.
            Constants.PATH_DORTETO_ATT_PIC = Constants.PATH_DORTETO_ATT + "/pic";
            // 数据库单独定义
            Constants.PATH_DORTETO_ATT_DB = Constants.PATH_DORTETO_ATT + "/db";
            Constants.PATH_DORTETO_ATT_DEBUG_PIC = Constants.PATH_DORTETO_ATT_PIC + "/debug";
            // BaseLicense is pointed at the same root, so its workspace moves together with the
            // paths above.
            BaseLicense.setWorkspace(setRootPath);
            LogUtils.i("FaceDetectManager", "set config sdk init data root dir path = " + setRootPath);
        }

        Log.d("FaceDetectManager", "PATH_DORTETO_ATT_FEATURE: " + Constants.PATH_DORTETO_ATT_FEATURE);
        // Delegates to the asynchronous variant, so the full licence and initSdk flow runs with
        // the paths set here.
        init(context, callback);
    }

    /**
     * 判断网络是否可用
     */
    public boolean isNetworkAvailable(Context context) {
        // A missing connectivity service is treated as no network.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // The app needs the ACCESS_NETWORK_STATE permission for this call.
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // A null active network, for example when offline, returns false.
        return networkInfo != null && networkInfo.isConnected();

    }


    @Override
    public boolean isLicenseVersion() {
        // When this is false, both init variants skip every licence check and go straight to
        // initSdk.
        return Constants.SDK_AUTHORIZATION_VERSION;
    }


    /**
     * 未授权返回false,已经授权返回true
     *
     * @param context Context
     * @return 返回SDK是否授权
     */
    @Override
    public boolean isLicensed(Context context) {
        // initAdSdk reads appContext, so it has to be set before that call. This can run before
        // any init.
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
        // Guarded, so it is a no-op if init already ran on this instance.
        initAdSdk();
        // Only the verification result is returned. Unlike the asynchronous init, this never
        // applies for a licence.
        return VLUtils.verify();

    }

    /**
     * Runs the native, feature, database and detector set-up in a fixed order, stopping at the
     * first failure. Each failure is reported once through the callback (if present) and as the
     * returned Status. onSuccess and Status.Ok are reached only after every step passes.
     */
    private Status initSdk(final InitSDKCallback callback) {
        // An invalid or expired license gets its own status. Every other non-success code becomes
        // FaceManagerInitError.
        int initFDsdk = FaceManager.init(appContext);
        // FaceManager has to succeed first. On failure nothing after it runs, so no feature store,
        // database or thread exists yet.
        if (initFDsdk != ErrorCode.SUCC.getErrorCode()) {
            if (initFDsdk == ErrorCode.LICENSE_INVALID_OR_TIMEOUT.getErrorCode()) {
                LogUtils.e("FaceDetectManager", "init face fail : " + Status.LicenseInvalidOrTimeout + " code = " + initFDsdk);
                if (callback != null) {
                    callback.onFailed(Status.LicenseInvalidOrTimeout, Status.LicenseInvalidOrTimeout.toString() + ": code = " + initFDsdk);
                }
                return Status.LicenseInvalidOrTimeout;
            } else {
                LogUtils.e("FaceDetectManager", "init face fail : " + Status.FaceManagerInitError + " code = " + initFDsdk);
                if (callback != null) {
                    callback.onFailed(Status.FaceManagerInitError, Status.FaceManagerInitError.toString() + ": code = " + initFDsdk);
                }
                return Status.FaceManagerInitError;
            }
        }
        LogUtils.i("FaceDetectManager", "init face success");

        // 初始化特征库
        FaceFeatureTool faceFeatureTool = FeatureToolCache.getOrCreateTool("ATT_FEATURE");
        // A null tool is reported as FeatureInitError. The mask store below is checked the same
        // way, against its own name.
        if (faceFeatureTool == null) {
            LogUtils.e("FaceDetectManager", "init feature tool fail : " + Status.FeatureInitError + " name = ATT_FEATURE");
            if (callback != null) {
                callback.onFailed(Status.FeatureInitError, Status.FeatureInitError.toString() + ": faceFeatureTool is null");
            }
            return Status.FeatureInitError;
        }
        // An empty path is treated like a missing tool.
        String featureDatabasePath = faceFeatureTool.getDatabasePath();
        if (TextUtils.isEmpty(featureDatabasePath)) {
            LogUtils.e("FaceDetectManager", "init feature database path fail : " + Status.FeatureInitError + " name = ATT_FEATURE");
            if (callback != null) {
                callback.onFailed(Status.FeatureInitError, Status.FeatureInitError.toString() + ": database path is empty");
            }
            return Status.FeatureInitError;
        } else {
            LogUtils.i("FaceDetectManager", "init feature success : " + Constants.FEATURE_LENGTH + " , " + featureDatabasePath);
        }


        // mask mode
        if (ConfigLib.isMaskMode) {
            // The mask feature store is required only in mask mode. Its absence fails the whole
            // init.
            FaceFeatureTool faceFeatureToolMask = FeatureToolCache.getOrCreateTool("ATT_FEATURE_MASK");
            if (faceFeatureToolMask == null) {
                LogUtils.e("FaceDetectManager", "init feature mask tool fail : " + Status.FeatureInitError + " name = ATT_FEATURE_MASK");
                if (callback != null) {
                    callback.onFailed(Status.FeatureInitError, Status.FeatureInitError.toString() + ": featureToolMask is null");
                }
                return Status.FeatureInitError;
            }
            String maskDatabasePath = faceFeatureToolMask.getDatabasePath();
            if (TextUtils.isEmpty(maskDatabasePath)) {
                LogUtils.e("FaceDetectManager", "init feature mask database path fail : " + Status.FeatureInitError + " name = ATT_FEATURE_MASK");
                if (callback != null) {
                    callback.onFailed(Status.FeatureInitError, Status.FeatureInitError.toString() + ": mask database path is empty");
                }
                return Status.FeatureInitError;
            } else {
                LogUtils.i("FaceDetectManager", "init feature mask success : " + Constants.MASK_FEATURE_LENGTH + " , " + maskDatabasePath);
            }
        }


        // init db
        DbManager.setDbCount(Constants.MAX_DB);
        // The database count must be set before init. Only a return of 1 is success.
        int initDb = DbManager.init(appContext, Constants.PATH_DORTETO_ATT_DB, "ATT_DB");
        if (initDb != 1) {
            LogUtils.e("FaceDetectManager", "init db fail : " + Status.DbInitError + " code = " + initDb);
            if (callback != null) {
                callback.onFailed(Status.DbInitError, Status.DbInitError.toString() + ": code = " + initDb);
            }
            return Status.DbInitError;
        } else {
            LogUtils.i("FaceDetectManager", "init db success : " + initDb);
        }

        // init gaa sdk
        SDKManager.getInstance().setFDType(ConfigLib.RGB_FDType);
        // The threshold is overridden only for this detector type. Other types keep the configured
        // value.
        if (ConfigLib.RGB_FDType == 4) {
            // Example: with RGB_FDType 4, a configured FDScoreThreshold of 0.5 becomes 0.6.
            // Because ConfigLib fields are static, the new value holds for the rest of the
            // process.
            ConfigLib.FDScoreThreshold = 0.6F;
        }
        // The detection and recognition CPU counts come from Constants. Setting Constants.CPU_NUM
        // near the end does not change what is passed here.
        SDKManager.getInstance().SetCpuNum(Constants.RGB_AW_CPU_FD_NUM, Constants.RGB_AW_CPU_FR_NUM);
        SDKManager.getInstance().SetDebugLog(Constants.DEBUG);
        SDKManager.getInstance().SetMaxMode(false);
        SDKManager.getInstance().SetEnableEyeDectect(ConfigLib.enableEyeDectect);
        SDKManager.getInstance().setFRType(Constants.RGB_AW_FR_TYPE);
        SDKManager.getInstance().setRunTimeType(Constants.RunTimeType);
        SDKManager.getInstance().SetCVMode(Constants.RGB_FD_CV_MODE);
        // Track mode is switched on unconditionally. FaceRecognizeManager.detectFaces still picks
        // detectFace or detectFaceByTrack for each frame from ConfigLib.closeTracker.
        SDKManager.getInstance().SetTrackMode(true, 2, 1);

        // This is copied before the mask-mode check, so the constant reflects isMaskMode even when
        // that check returns SDKInitError.
        Constants.RGB_AW_FR_MASK_MODE = ConfigLib.isMaskMode;

        // This check reads ConfigLib.FDType, not ConfigLib.RGB_FDType, which was passed to
        // setFDType above.
        if (ConfigLib.isMaskMode && ConfigLib.FDType != 2) {
            LogUtils.e("FaceDetectManager", "init sdk fail : " + Status.SDKInitError + " FDType not support mask mode");
            if (callback != null) {
                callback.onFailed(Status.SDKInitError, Status.SDKInitError.toString() + ": FDType not support mask mode");
            }
            return Status.SDKInitError;
        }
        // Set only after the mask check passes and, like the setters above, before
        // SDKManager.init.
        SDKManager.getInstance().SetFRMaskMode(Constants.RGB_AW_FR_MASK_MODE);

        // 图片底库私有
        FileUtils.createOrExistsDir(Constants.getPicPath("ATT_DB"));

        // SetFaceMinSide below runs before the result is checked, so it is applied even when init
        // did not return 1000.
        ResultMessage initSDK = SDKManager.getInstance().init(appContext);
        //人脸检测距离
        SDKManager.getInstance().SetFaceMinSide(ConfigLib.minFaceSize);

        // Anything other than 1000 counts as failure.
        if (initSDK.mResultID != 1000) {
            LogUtils.e("FaceDetectManager", "init sdk fail : " + Status.SDKInitError + " code = " + initSDK.mResultID);
            if (callback != null) {
                callback.onFailed(Status.SDKInitError, Status.SDKInitError.toString() + ": sdk fail code = " + initSDK.mResultID);
            }
            return Status.SDKInitError;
        }

        //属性模式
        if (DefaultConstants.DISABLED) {
            // Attribute mode is switched on only when DefaultConstants.DISABLED is true, and only
            // after the SDK init has succeeded.
            SDKManager.getInstance().SetATTRMode(true);
        }

        LogUtils.i("FaceDetectManager", "init gaa success : " + initSDK.mResultID);

        // init rgb
        Nv21ToBitmapManager.getInstance().start();
        // The recognize thread is started only for modes 0, 1 and 2. Other modes skip it.
        if (Constants.RECOGNITION_MODE == Constants.RECOGNITION_MODE_TRACKER1
                || Constants.RECOGNITION_MODE == Constants.RECOGNITION_MODE_TRACKER2
                || Constants.RECOGNITION_MODE == Constants.RECOGNITION_MODE_RECOGNITION) {
            FaceRecognizer.getInstance().startRecognizeThread();
        }

        // check IR Live
        if (ConfigLib.doubleCameraWithInfraredLiveness) {
            // The manager is started only for the dual-camera option. detectWithInfraredLiveness
            // on its own still initialises the infrared SDK below, but it does not start this
            // manager.
            InfraredLivenessManager.getInstance().start();
        }
        // Repeated init calls reuse the same thread until release() ends it.
        if (Constants.OPEN_COMMON_THREAD && commonThread == null) {
            commonThread = new FaceDetectCommonThread();
        }
        // The frame conversion and recognize threads above are already running if this block
        // returns an error. release() stops them.
        if (ConfigLib.detectWithInfraredLiveness
                || ConfigLib.doubleCameraWithInfraredLiveness) {

            if (!Constants.SDK_SUPPORT_INFRARED_LIVENESS) {
                LogUtils.e("FaceDetectManager", "init infrared sdk fail : " + Status.SDKNotSupportInfrared);
                if (callback != null) {
                    callback.onFailed(Status.SDKNotSupportInfrared, Status.SDKNotSupportInfrared.toString());
                }
                return Status.SDKNotSupportInfrared;
            }

            //init interface
            int infrared_mode_old = 0;
            // Maps the configured infrared mode to the value that LiveSDKManager.init takes:
            // INFRARED_MODE_940 gives 1 and every other mode gives 0.
            if (Constants.INFRARED_MODE == Constants.INFRARED_MODE_940) {
                infrared_mode_old = 1;
            } else {
                infrared_mode_old = 0;
            }
            // The infrared SDK gets ConfigLib.FDType, while the RGB SDK above was given
            // ConfigLib.RGB_FDType.
            LiveSDKManager.setFDType(ConfigLib.FDType);
            LiveSDKManager.setDebugLog(Constants.DEBUG);
            LiveSDKManager.setMaxMode(false);
            LiveSDKManager.setCpuNum(Constants.INFRA_AW_CPU_FD_NUM, Constants.INFRA_AW_CPU_LIVE_NUM);
            com.dorteto.infrared.ResultMessage initInfrared = LiveSDKManager.getInstance().init(appContext, infrared_mode_old);
            // As with the RGB SDK, only 1000 counts as success.
            if (initInfrared.mResultID != 1000) {
                LogUtils.e("FaceDetectManager", "init infrared sdk fail : " + Status.SDKInitError + " code = " + initInfrared.mResultID);
                if (callback != null) {
                    callback.onFailed(Status.SDKInitError, Status.SDKInitError.toString() + ": infrared sdk fail code = " + initInfrared.mResultID);
                }
                return Status.SDKInitError;
            } else {
                LogUtils.i("FaceDetectManager", "infrared sdk succ");
            }
        }
        // Either multi-frame liveness option turns off abnormal-face removal.
        if (ConfigLib.detectWithLivenessModeUseMul ||
                ConfigLib.detectWithLivenessWithMulAssist) {
            // ConfigLib fields are static, so this stays false for later frames. recognizeFaceKcf
            // then keeps faces with a non-OK state, low blur or out-of-range light instead of
            // removing them.
            ConfigLib.isRemoveUnnormalFace = false;
        }

        // Fixed at 2 whatever the CPU constants above are.
        Constants.CPU_NUM = 2;
        LogUtils.i("FaceDetectManager", "init success : CPU " + Constants.CPU_NUM);
        // Set only on the success path, after all sub-SDKs initialised.
        WrapManagerHandle.INIT_FLAG = true;

        if (callback != null) {
            // Called only after INIT_FLAG has been set, so code run from onSuccess sees the flag
            // as true.
            callback.onSuccess();
        }
        return Status.Ok;
    }

    /**
     * Checks run in order: database handle, feature store, mask feature store (mask mode only),
     * then the picture directory. It returns false at the first missing piece, so the directory is
     * created only when the others exist.
     */
    @Override
    public boolean initDb(String dbName) {
        // dbName is not used directly. It goes through Constants.getDbName, getFeatureName and
        // getFeatureMaskName to find the handle and the two feature stores.
        if (DbManager.getLiteOrm(Constants.getDbName(dbName)) == null) {
            LogUtils.e("FaceDetectManager", "init db fail : " + Constants.getDbName(dbName));
            return false;
        }
        if (!FeatureToolCache.hasDatabase(Constants.getFeatureName(dbName))) {
            LogUtils.i("FaceDetectManager", "init db feature fail : " + Constants.getFeatureName(dbName));
            return false;
        }
        if (ConfigLib.isMaskMode && !FeatureToolCache.hasDatabase(Constants.getFeatureMaskName(dbName))) {
            LogUtils.i("FaceDetectManager", "init db feature mask fail : " + Constants.getFeatureMaskName(dbName));
            return false;
        }
        // 图片底库私有
        boolean picDirCreated = FileUtils.createOrExistsDir(Constants.getPicPath(Constants.getDbName(dbName)));
        if (!picDirCreated) {
            LogUtils.e("ATT_DB", "init db dir 1 failed " + dbName);
            return false;
        }
        LogUtils.i("FaceDetectManager", "init db success : " + dbName);
        return true;
    }

    @Override
    public void release() {
        // Uninitialises every tool held in the cache, including the mask store when it was
        // created.
        for (String key : FeatureToolCache.toolMap.keySet()) {
            // Each key is looked up again through getOrCreateTool. The null check skips any key
            // for which no tool is returned.
            FaceFeatureTool faceFeatureTool = FeatureToolCache.getOrCreateTool(key);
            if (faceFeatureTool != null) {
                faceFeatureTool.uninit();
            }
        }
        // No init-state check is made before these stops, so they run even when initSdk failed
        // early or never ran.
        Nv21ToBitmapManager.getInstance().stop();
        FaceRecognizer.getInstance().stopRecognizeThread();
        InfraredLivenessManager.getInstance().stop();

        // 公共线程可能未创建
        if (commonThread != null) {
            commonThread.stopWorker();
            // Its worker has ended: a later init makes a new one.
            commonThread = null;
        }
    }

    /**
     * Returns true when no tool can be obtained for the name and false when one exists. Callers
     * must read true as "not available".
     */
    @Override
    public boolean getFaceFeatureToolState(String faceFeatureToolName) {
        FaceFeatureTool faceFeatureTool = FeatureToolCache.getOrCreateTool(faceFeatureToolName);
        if (faceFeatureTool == null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public FaceDetectCommonThread getFaceDetectCommonThread() {
        // Null until initSdk reaches the common-thread step with OPEN_COMMON_THREAD on, and null
        // again after release(), so callers must check for null.
        return commonThread;
    }

    /**
     * Runs at most once per instance. It depends on appContext having been set by the caller.
     */
    private void initAdSdk() {
        if (!adSdkInitialized) {

            // Licence checking inside the ad SDK follows the same SDK_AUTHORIZATION_VERSION switch
            // that gates the checks in init.
            AdSdkManager.setUseVerifyLicense(Constants.SDK_AUTHORIZATION_VERSION);
            AdSdkManager.setLicenseAddressExternal(true);
            AdSdkManager.setLibVersion("2.0.11100000020220513_2149");
            AdSdkManager.setDebugEnabled(SettingManager.DEBUG);
            // AdSdkManager.init is called last, after every setter, so the ad SDK starts with all
            // the settings above in place.
            AdSdkManager.init(appContext);
            // The flag is set only after AdSdkManager.init returns. If that call throws, the next
            // call to this method tries again.
            adSdkInitialized = true;
        }
    }

    /**
     * Copies the bundled library from assets into PATH_DORTETO in 1024-byte chunks. The loop ends
     * when read returns -1 at end of stream. An IOException is only printed, and init carries on;
     * both streams are closed either way.
     */
    private void copyNativeLibrary(Context context) {

        // FileOutputStream opens the target without append, so every init call replaces the copy
        // from the previous run.
        try (InputStream sourceLib = context.getAssets().open("libDortetoPg.so");
             OutputStream targetLib = new FileOutputStream(Constants.PATH_DORTETO + "/libDortetoPg.so")) {

            // Example: a 2500-byte library is written as chunks of 1024, 1024 and 452 bytes.
            byte[] bts = new byte[1024];
            int len = sourceLib.read(bts);
            while (len > 0) {
                targetLib.write(bts, 0, len);
                len = sourceLib.read(bts);
            }

            targetLib.flush();
        } catch (IOException e) {
            // If the copy fails part way, the bytes already written stay in the target file,
            // because nothing here deletes it.
            e.printStackTrace();
        }
    }
}
