package com.dorteto.facedetectsdk.listener;

import com.dorteto.facedetectsdk.bean.UserBean;
import com.dorteto.facedetectsdk.common.Status;

/**
 * @Description: 注册监听器
 */
public interface RegisterListener {
    /**
     * 注册成功时回调
     * @param user 返回所注册人员信息
     */
    void onSuccess(UserBean user);

    /**
     * 注册失败时回调
     * @param status 返回错误码
     */
    void onError(Status status);

    /**
     * 已经注册
     */
    void onSimilarity(UserBean user);
}
