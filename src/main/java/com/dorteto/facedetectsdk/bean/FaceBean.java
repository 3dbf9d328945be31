/*
 * Groups one face's detection, liveness and user data; the no-argument constructor fills all three
 * with new default beans, while the other stores the given ones as they are.
 */
package com.dorteto.facedetectsdk.bean;

public class FaceBean {
    public FaceBean(DetectBean mDetectBean, LiveBean mLiveBean, UserBean mUserBean) {
        this.mDetectBean = mDetectBean;
        this.mLiveBean = mLiveBean;
        this.mUserBean = mUserBean;
    }

    public DetectBean mDetectBean;//人脸数据
    public LiveBean mLiveBean;//活体数据
    public UserBean mUserBean;//用户数据


    public FaceBean() {
        mDetectBean=new DetectBean();
        mLiveBean=new LiveBean();
        mUserBean=new UserBean();
    }

}
