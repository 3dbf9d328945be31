/*
 * Pairs each success or failure condition with a readable reason and the integer code defined in
 * FaceConstants, so a numeric result can be turned back into text. The static getErrorReason scans
 * values() in declaration order and returns the reason of the first constant whose code matches,
 * or an empty string when none does. Both fields have setters, and enum constants are process-wide
 * singletons, so a change made through a setter is seen by every later lookup.
 */
package com.dorteto.deblocks.common;

public enum ErrorCode {
    DEAL_EXCEPTION("deal exception", FaceConstants.DEAL_EXCEPTION),
    FEATURE_LIST_IS_NULL("feature list is null", FaceConstants.FEATURE_LIST_IS_NULL),
    W_OR_H_IS_ZERO("width and height is error", FaceConstants.W_OR_H_IS_ZERO),

    FACEIMPL_IS_NULL("FaceDeepCamImpl is null", FaceConstants.FACEIMPL_IS_NULL),
    FACESERVICE_INIT_FAIL("FaceService init Fail", FaceConstants.FACESERVICE_INIT_FAIL),
    FACESERVICE_NOT_INIT("FaceService not init", FaceConstants.FACESERVICE_NOT_INIT),
    EXTRACT_FEATURE_FAIL("Extract feature Fail", FaceConstants.EXTRACT_FEATURE_FAIL),
    NATIVECLASS_INIT_FAIL("NativeClass init Fail", FaceConstants.NATIVECLASS_INIT_FAIL),

    LICENSE_INVALID_OR_TIMEOUT("License invalid or timeout limit", FaceConstants.LICENSE_INVALID_OR_TIMEOUT),


    FACESERVICE_HAD_INIT("FaceService had init", FaceConstants.FACESERVICE_HAD_INIT),
    SDKMANAGER_HAD_INIT("FaceManager had init", FaceConstants.SDKMANAGER_HAD_INIT),

    FACEINFO_IS_NULL("FaceInfo is null", FaceConstants.FACEINFO_IS_NULL),
    DATA_IS_NULL("Data is null", FaceConstants.DATA_IS_NULL),
    BITMAP_IS_NULL("Bitmap is null", FaceConstants.BITMAP_IS_NULL),
    NATIVECLASS_IS_NULL("NativeClass is null", FaceConstants.NATIVECLASS_IS_NULL),
    FACENGINE_IS_NULL("FaceEngine is null", FaceConstants.FACENGINE_IS_NULL),
    SDKMANAGER_IS_NULL("FaceManager is null", FaceConstants.SDKMANAGER_IS_NULL),
    SUCC("sdk init succ", FaceConstants.SUCC),
    FD_SCORE_LOWER("FD score lower",FaceConstants.FD_SCORE_LOWER),
    ;
    private String errorReason;
    private int errorCode;

    ErrorCode(String s, int i) {
        this.errorReason = s;
        this.errorCode = i;
    }

    /**
     * Linear scan over all constants. For example, 886 matches FACESERVICE_NOT_INIT and yields
     * "FaceService not init", while a code such as 12 matches nothing and falls through to the
     * empty-string return.
     */
    public static String getErrorReason(int errorCode) {
        for (ErrorCode code : ErrorCode.values()) {
            if (code.getErrorCode() == errorCode)
                return code.errorReason;
        }
        return "";
    }

    public String getErrorReason() {
        return errorReason;
    }

    /**
     * Replaces the reason for every caller of this constant, including the static lookup by code.
     */
    public void setErrorReason(String errorReason) {
        this.errorReason = errorReason;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Changing the code also changes which integer the static getErrorReason will match for this
     * constant.
     */
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
