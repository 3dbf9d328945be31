package com.dorteto.facedetectsdk;

import com.dorteto.facedetectsdk.listener.DebugRecognizeListener;
import com.dorteto.facedetectsdk.listener.RecognizeListener;

public interface FaceRecognizeInterFace {

    /**
     * Takes an NV21 frame with its size plus nv21Key and key. Results go to recognizeListener,
     * debug output to debugRecognizeListener.
     */
    void recognizeFaceKcf(String nv21Key, String key, byte[] nv21, int width, int height, RecognizeListener recognizeListener, DebugRecognizeListener debugRecognizeListener);
}
