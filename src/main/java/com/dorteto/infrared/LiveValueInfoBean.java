/*
 * Result of one LiveSDKManager liveness call: the live value, a ResultMessage code, and the chosen
 * face, which only the frame-only detectLiveValue overload sets; the others leave it null.
 */
package com.dorteto.infrared;

public class LiveValueInfoBean {
    private float mLiveValue;
    private ResultMessage mResultMessage;
    private FaceInfo faceInfo;
    public ResultMessage getResultMessage() {
        return mResultMessage;
    }

    public void setResultMessage(ResultMessage resultMessage) {
        mResultMessage = resultMessage;
    }

    public float getLiveValue() {
        return mLiveValue;
    }

    public void setLiveValue(float liveValue) {
        mLiveValue = liveValue;
    }

    public FaceInfo getfaceInfo() {
        return faceInfo;
    }

    public void setfaceInfo(FaceInfo faceInfo) {
        this.faceInfo = faceInfo;
    }
}
