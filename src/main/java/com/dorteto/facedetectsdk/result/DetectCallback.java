/*
 * Callback whose single onResult method receives a DetectResult.
 */
package com.dorteto.facedetectsdk.result;

public interface DetectCallback {
    void onResult(DetectResult result);
}
