/*
 * Outcomes of a face check: accepted, head pose off (yaw, pitch, roll), poor lighting or blur,
 * edge position, fake face, or an already-recognized or unmatched face.
 */
package com.dorteto.facedetectsdk.common;

public enum FaceState {
    OK,
    LEFT_DEVIATION,
    RIGHT_DEVIATION,
    BOW,
    RISE,
    LeftRoll,
    RightRoll,
    /** 非正常人脸 */
    UNNORMAL,
    /** 人脸区域光线过亮 */
    TOOLIGHT,
    /** 人脸区域光线过暗 */
    TOODARK,
    /** 人脸区域模糊 */
    TOOBLUR,
    /** 人脸过于靠近屏幕边沿 */
    EDGE,
    /** 非真实人脸提醒 */
    FAKE,
    /** 该人脸已经识别成功，请不要重复录入 */
    HADRECOGNIZE,
    /** 人脸图片不匹配 */
    HADRECOGNIZE_NOREGISTER
}
