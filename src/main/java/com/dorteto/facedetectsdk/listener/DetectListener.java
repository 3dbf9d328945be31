package com.dorteto.facedetectsdk.listener;

import com.dorteto.facedetectsdk.bean.DetectBean;
import com.dorteto.facedetectsdk.common.Status;

import java.util.List;

/**
 * @Description: 检测监听器
 */
public interface DetectListener {
    /**
     * 检测成功时回调
     */
    void onSuccess(List<DetectBean> detectList);

    /**
     * 检测失败时回调
     *
     * @param status 状态码
     * @param msg    错误消息
     */
    void onError(Status status, String msg);
}
