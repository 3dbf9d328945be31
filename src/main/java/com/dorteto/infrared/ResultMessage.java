/*
 * Status codes returned by LiveSDKManager; each ID is 1000 plus the constant's suffix, so
 * CodeMessage_4, used when no usable face is found, is 1004.
 */
package com.dorteto.infrared;

public enum ResultMessage {
    CodeMessage_0     (1000, "OK"),
    CodeMessage_1    (1001, "No Init"),
    CodeMessage_2 (1002, "Initialization failure"),
    CodeMessage_3   (1003, "detectLive error"),
    CodeMessage_4(1004, "noFace"),
    CodeMessage_5(1005, "Call Funtion Fail")
    ;

    public String mResultMessage;
    public int mResultID;

    ResultMessage(int id,String message) {
        this.mResultID=id;
        this.mResultMessage=message;
    }
}
