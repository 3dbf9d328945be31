package com.dorteto.facedetectsdk.listener;

import com.dorteto.facedetectsdk.common.Status;

/**
 * @Description: 网络回调接口
 */
public interface NetListener {
    /**
     * 新增或者完成操作
     */
    void onComplete();

    /**
     * 最后失败的时候回调
     *
     * @param code 状态码
     * @param msg  错误消息
     */
    void onError(Status code, String msg);
}
