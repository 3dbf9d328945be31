/*
 * Declares SDK setup: database initialization, license checks, SDK init in a deprecated
 * synchronous form and callback forms, release, and access to the shared thread and to feature
 * tool state.
 */
package com.dorteto.facedetectsdk;

import android.content.Context;

import com.dorteto.facedetectsdk.common.Status;
import com.dorteto.facedetectsdk.listener.InitSDKCallback;
import com.dorteto.facedetectsdk.result.FaceDetectCommonThread;

public interface FaceInitInterFace {
    boolean initDb(String dbName);

    /**
     * Returns a Status, while the other init forms report through InitSDKCallback.
     */
    @Deprecated
    Status init(Context context);

    void init(Context context, InitSDKCallback initCallback);

    void init(Context context, String key, InitSDKCallback initCallback);

    boolean isLicenseVersion();

    boolean isLicensed(Context context);

    void release();

    FaceDetectCommonThread getFaceDetectCommonThread();

    boolean getFaceFeatureToolState(String featureToolName);
}
