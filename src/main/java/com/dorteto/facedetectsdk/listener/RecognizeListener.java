/*
 * Receives the outcome of face recognition: liveness information, a matched user with its
 * detection data, failures as a Status, and the list of faces found.
 */
package com.dorteto.facedetectsdk.listener;

import com.dorteto.facedetectsdk.bean.DetectBean;
import com.dorteto.facedetectsdk.bean.FaceBean;
import com.dorteto.facedetectsdk.bean.LivenessBean;
import com.dorteto.facedetectsdk.bean.UserBean;
import com.dorteto.facedetectsdk.common.Status;

import java.util.List;

/**
 * @Description: 识别监听器
 */
public interface RecognizeListener {
    /**
     * 在人脸识别时会回调
     *
     * @param livenessBean 活体检测信息
     */
    void onLiveness(LivenessBean livenessBean);

    /**
     * 人脸识别成功回调
     *
     * @param user 识别到的人员信息，详见UserBean
     */
    void onRecognize(UserBean user, DetectBean detectBean);

    /**
     * 人脸识别失败回调
     *
     * @param status 状态码，详见Status
     */
    void onError(Status status);
    /**
     * Delivers the faces found in a frame, separately from the recognition result.
     */
    void onDetectFace(List<FaceBean> mFaceBeanList);
}
