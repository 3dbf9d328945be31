package com.dorteto.facedetectsdk;

import com.dorteto.facedetectsdk.listener.DebugRecognizeListener;
import com.dorteto.facedetectsdk.listener.RecognizeListener;

public interface FaceRecognizeInterFace {

    /**
     * Takes an NV21 frame with its size plus dbName and featureName. Results go to recognizeListener,
     * debug output to debugRecognizeListener.
     */
    void recognizeFaceKcf(String dbName, String featureName, byte[] nv21, int width, int height, RecognizeListener recognizeListener, DebugRecognizeListener debugRecognizeListener);
}
