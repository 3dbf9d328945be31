package com.dorteto.facedetectsdk;

import android.app.Application;

import com.dorteto.base.DortetoManager;
import com.dorteto.base.module.utils.FileUtils;
import com.dorteto.deblocks.FaceEngine;
import com.dorteto.deblocks.FaceManager;
import com.dorteto.deblocks.jnis.NativeClass;
import com.dorteto.faceSDK.SDKManager;
import com.dorteto.facedetectsdk.common.ConfigLib;
import com.dorteto.facedetectsdk.common.Constants;
import com.dorteto.facedetectsdk.common.FeatureToolCache;
import com.dorteto.facedetectsdk.detection.FaceRecognizer;
import com.dorteto.facedetectsdk.detection.InfraredLivenessManager;
import com.dorteto.facedetectsdk.detection.Nv21ToBitmapManager;
import com.dorteto.facedetectsdk.result.FaceDetectCommonThread;
import com.dorteto.infrared.LiveSDKManager;
import com.dorteto.module.attdb.DbManager;

import java.lang.reflect.Field;

/**
 * Test helper: brings the SDK to the state a licensed init leaves, without passing any licence
 * check. FaceManager's engine is the FaceEngine that a successful NativeClass.init leaves (AiCore's
 * init itself, the licence check, is not called). Then it takes the steps of FaceInitManager.init
 * and initSdk that follow FaceManager.init: the feature store, the user database, the faceSDK
 * and infrared engines with their settings, the frame, recognizer, infrared and common threads,
 * then INIT_FLAG. ConfigLib's liveness switches are read as set before the call, as the splash
 * sets them before init.
 */
public final class BehindLicence {

    public static void start(Application app) throws Exception {
        stop();
        WrapManagerHandle handle = WrapManagerHandle.getInstance();
        FaceInitManager init = (FaceInitManager) handle.getFaceInitInterFace();
        Constants.OPEN_COMMON_THREAD = true;
        set(init, "appContext", app);
        FaceEngine engine = new FaceEngine();
        engine.nativeClass = new NativeClass();
        engine.updateConfig();
        set(null, FaceManager.class, "mFaceEngine", engine);
        DortetoManager.getInstance().init(app);
        FileUtils.createOrExistsDir(Constants.PATH_DORTETO_ATT_PIC);
        FileUtils.createOrExistsDir(Constants.PATH_DORTETO_ATT_FEATURE);

        FeatureToolCache.getOrCreateTool("ATT_FEATURE");
        DbManager.setDbCount(Constants.MAX_DB);
        DbManager.init(app, Constants.PATH_DORTETO_ATT_DB, "ATT_DB");

        SDKManager sdk = SDKManager.getInstance();
        sdk.setFDType(ConfigLib.RGB_FDType);
        sdk.SetCpuNum(Constants.RGB_AW_CPU_FD_NUM, Constants.RGB_AW_CPU_FR_NUM);
        sdk.SetDebugLog(Constants.DEBUG);
        sdk.SetMaxMode(false);
        sdk.SetEnableEyeDectect(ConfigLib.enableEyeDectect);
        sdk.setFRType(Constants.RGB_AW_FR_TYPE);
        sdk.setRunTimeType(Constants.RunTimeType);
        sdk.SetCVMode(Constants.RGB_FD_CV_MODE);
        sdk.SetTrackMode(true, 2, 1);
        Constants.RGB_AW_FR_MASK_MODE = ConfigLib.isMaskMode;
        sdk.SetFRMaskMode(Constants.RGB_AW_FR_MASK_MODE);
        FileUtils.createOrExistsDir(Constants.getPicPath("ATT_DB"));
        if (sdk.init(app).mResultID != 1000) {
            throw new IllegalStateException("faceSDK init");
        }
        sdk.SetFaceMinSide(ConfigLib.minFaceSize);

        Nv21ToBitmapManager.getInstance().start();
        FaceRecognizer.getInstance().startRecognizeThread();
        if (ConfigLib.doubleCameraWithInfraredLiveness) {
            InfraredLivenessManager.getInstance().start();
        }
        set(init, "commonThread", new FaceDetectCommonThread());
        if (ConfigLib.detectWithInfraredLiveness || ConfigLib.doubleCameraWithInfraredLiveness) {
            LiveSDKManager.setFDType(ConfigLib.FDType);
            LiveSDKManager.setDebugLog(Constants.DEBUG);
            LiveSDKManager.setMaxMode(false);
            LiveSDKManager.setCpuNum(Constants.INFRA_AW_CPU_FD_NUM, Constants.INFRA_AW_CPU_LIVE_NUM);
            int mode = Constants.INFRARED_MODE == Constants.INFRARED_MODE_940 ? 1 : 0;
            if (LiveSDKManager.getInstance().init(app, mode).mResultID != 1000) {
                throw new IllegalStateException("infrared init");
            }
        }
        Constants.CPU_NUM = 2;
        WrapManagerHandle.INIT_FLAG = true;
        // Tests before this one in the process may have left users behind.
        FaceDetectManager.deleteAll();
    }

    /** Undoes start, so tests that follow find no users and the SDK uninitialised again. */
    public static void stop() {
        if (WrapManagerHandle.INIT_FLAG) {
            FaceDetectManager.deleteAll();
        }
        WrapManagerHandle.INIT_FLAG = false;
        FaceInitInterFace init = WrapManagerHandle.getInstance().getFaceInitInterFace();
        if (init.getFaceDetectCommonThread() != null) {
            init.release();
        }
        FeatureToolCache.toolMap.clear();
        try {
            set(null, FaceManager.class, "mFaceEngine", null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Object target, String name, Object value) throws Exception {
        set(target, target.getClass(), name, value);
    }

    private static void set(Object target, Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    private BehindLicence() {
    }
}
