package com.dorteto.facedetectsdk.listener;

import com.dorteto.facedetectsdk.bean.DetectBean;
import com.dorteto.facedetectsdk.common.Status;

import java.util.ArrayList;

/**
 * @Description: 人脸特征提取监听器
 */
public interface ExtractFeatureListener {
    /**
     * 人脸特征提取成功回调
     *
     * @param feature 特征值
     */
    void onSuccess(DetectBean detectBean, ArrayList<Float> feature);

    /**
     * 人脸特征提取失败回调
     *
     * @param status 状态码
     */
    void onError(Status status);
}
