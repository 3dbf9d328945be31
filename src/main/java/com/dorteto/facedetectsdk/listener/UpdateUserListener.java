/*
 * Callbacks for a user update: success, failure with a Status and message, or a similar existing
 * user.
 */
package com.dorteto.facedetectsdk.listener;

import com.dorteto.facedetectsdk.bean.UserBean;
import com.dorteto.facedetectsdk.common.Status;

/**
 * description: 更新用户
 */
public interface UpdateUserListener {
    void onSuccess(UserBean user);

    void onFailed(Status status, String msg);

    /**
     *
     * @param user 相似的人员信息
     */
    void onSimilarity(UserBean user);
}
