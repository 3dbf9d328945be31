/*
 * Result codes from 1000 to 1006, each paired with a short English message; FaceInfoBean carries
 * one of them.
 */
package com.dorteto.faceSDK;

public enum ResultMessage {

    CodeMessage_0(1000,"OK"),
    CodeMessage_1(1001,"No Init"),
    CodeMessage_2(1002,"Initialization failure"),
    CodeMessage_3(1003,"No Face"),
    CodeMessage_4(1004,"Get Age Info Fail"),
    CodeMessage_5(1005,"Get Gender Info Fail"),
    CodeMessage_6(1006,"Call Funtion Fail");

    /**
     * The suffix of each constant name equals its code minus 1000; for example, CodeMessage_3
     * holds 1003.
     */
    public int mResultID;
    public String mResultMessage;

    ResultMessage(int mResultID, String mResultMessage) {
        this.mResultID = mResultID;
        this.mResultMessage = mResultMessage;
    }
}
