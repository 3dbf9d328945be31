/*
 * Pairs one face's detection and liveness data; the no-argument constructor creates a new bean of
 * each kind, and the other stores the given ones.
 */
package com.dorteto.facedetectsdk.bean;

public class LivenessBean {
    public DetectBean mDetectBean;
    public LiveBean mLiveBean;

    public LivenessBean() {
        mDetectBean=new DetectBean();
        mLiveBean=new LiveBean();
    }

    public LivenessBean(DetectBean mDetectBean, LiveBean mLiveBean) {
        this.mDetectBean = mDetectBean;
        this.mLiveBean = mLiveBean;
    }
}
