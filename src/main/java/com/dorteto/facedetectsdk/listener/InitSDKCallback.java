/*
 * Reports whether SDK initialisation succeeded, or failed with a Status and message.
 */
package com.dorteto.facedetectsdk.listener;

import com.dorteto.facedetectsdk.common.Status;

public interface InitSDKCallback {
    void onSuccess();
    void onFailed(Status status, String msg);
}
