/*
 * Callback contract for the infrared liveness module: detected faces, a liveness result with a
 * frame-rate figure, and errors as an integer code with message.
 */
package com.dorteto.facedetectsdk.listener;

import com.dorteto.facedetectsdk.bean.FaceBean;
import com.dorteto.facedetectsdk.bean.LivenessBean;

import java.util.List;

/**
 * description: the callback of the infrared liveness module
 */

public interface InfraredLiveListener {
    void onDetectFace(List<FaceBean> mFaceBeanList);
    void onDetectLiveness(LivenessBean livenessBean, float fps);
    void onError(int errorCode, String msg);
}
