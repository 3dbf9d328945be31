/*
 * Declares registration and update of a user from a Bitmap or an NV21 frame. The register results
 * go to a RegisterListener and the update results to an UpdateUserListener.
 */
package com.dorteto.facedetectsdk;

import android.graphics.Bitmap;

import com.dorteto.facedetectsdk.bean.DetectBean;
import com.dorteto.facedetectsdk.bean.RegisterBean;
import com.dorteto.facedetectsdk.bean.UserBean;
import com.dorteto.facedetectsdk.listener.RegisterListener;
import com.dorteto.facedetectsdk.listener.UpdateUserListener;

import java.util.ArrayList;

public interface FaceRegistInterFace {
    /**
     * Each Bitmap overload adds parameters in turn: first a feature list, then a featureMask list
     * as well.
     */
    void registerUser(String userId, String userName, Bitmap bitmap, DetectBean detectBean, RegisterBean registerBean, RegisterListener registerListener);

    void registerUser(String userId, String userName, Bitmap bitmap, DetectBean detectBean, RegisterBean registerBean, ArrayList<Float> feature, RegisterListener registerListener);

    void registerUser(String userId, String userName, Bitmap bitmap, DetectBean detectBean, RegisterBean registerBean, ArrayList<Float> feature, ArrayList<Float> featureMask, RegisterListener registerListener);

    /**
     * The NV21 form needs width and height to read the raw frame.
     */
    void registerUser(String userId, String userName, byte[] nv21, int width, int height, DetectBean detectBean, RegisterBean registerBean, RegisterListener registerListener);

    /**
     * Update mirrors the register overloads, but also takes the existing UserBean in place of a
     * RegisterBean.
     */
    void updateUser(String userId, String userName, Bitmap bitmap, DetectBean detectBean, UserBean userBean, UpdateUserListener updateUserListener);

    void updateUser(String userId, String userName, Bitmap bitmap, DetectBean detectBean, UserBean userBean, ArrayList<Float> feature, UpdateUserListener updateUserListener);

    void updateUser(String userId, String userName, Bitmap bitmap, DetectBean detectBean, UserBean userBean, ArrayList<Float> feature, ArrayList<Float> featureMask, UpdateUserListener updateUserListener);

    void updateUser(String userId, String userName, byte[] nv21, int width, int height, DetectBean detectBean, UserBean userBean, UpdateUserListener updateUserListener);
}
