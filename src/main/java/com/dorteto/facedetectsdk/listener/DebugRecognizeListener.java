package com.dorteto.facedetectsdk.listener;

import com.dorteto.facedetectsdk.bean.FaceBean;

/**
 * @Description: 识别监听器
 */
public interface DebugRecognizeListener {
    /**
     * SDK 底层人脸移除时回调
     * @param faceBean
     */
    void onRemove(FaceBean faceBean);
}
