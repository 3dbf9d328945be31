/*
 * Bundles per-face, age and gender arrays with one overall ResultMessage. The arrays are stored
 * and returned by reference, not copied, so changes made through any holder are shared.
 */
package com.dorteto.faceSDK;

public class FaceInfoBean {

    private FaceInfo[] mFaceInfos;
    private AgeInfo[] mAgeInfos;
    private GenderInfo[] mGenderInfos;
    private ResultMessage mResultMessage;

    /**
     * Every field stays null until its setter is called.
     */
    public FaceInfoBean() {

    }

    /**
     * The result message is not part of this constructor and stays null until setResultMessage is
     * called.
     */
    public FaceInfoBean(FaceInfo[] mFaceInfos, AgeInfo[] mAgeInfos, GenderInfo[] mGenderInfos) {
        this.mFaceInfos = mFaceInfos;
        this.mAgeInfos = mAgeInfos;
        this.mGenderInfos = mGenderInfos;
    }

    public AgeInfo[] getAgeInfos() {
        return mAgeInfos;
    }

    public FaceInfo[] getFaceInfos() {
        return mFaceInfos;
    }

    public GenderInfo[] getGenderInfos() {
        return mGenderInfos;
    }

    public ResultMessage getResultMessage() {
        return mResultMessage;
    }

    public void setResultMessage(ResultMessage mResultMessage) {
        this.mResultMessage = mResultMessage;
    }

    public void setAgeInfos(AgeInfo[] mAgeInfos) {
        this.mAgeInfos = mAgeInfos;
    }

    public void setFaceInfos(FaceInfo[] mFaceInfos) {
        this.mFaceInfos = mFaceInfos;
    }

    public void setGenderInfos(GenderInfo[] mGenderInfos) {
        this.mGenderInfos = mGenderInfos;
    }
}
