/*
 * Classifies a detected face's pose into a FaceState and writes it into the DetectBean passed in,
 * rather than returning it. isNomalFace works from the five landmark points alone. It tests steep
 * eye/mouth-to-nose angles for sideways turns, then vertical eye/mouth distances for bowing or
 * rising, then compares Heron-formula triangle areas left against right and top against bottom.
 * isNomalFacebyHeadState instead thresholds the yaw, pitch and roll already stored on the bean,
 * and marks tracked faces OK without checking. Both methods stop at the first test that triggers,
 * so the order of checks decides which state wins; the public static thresholds are shared,
 * mutable settings read on every call.
 */
package com.dorteto.facedetectsdk.Utils;

import com.dorteto.base.module.log.LogUtils;
import com.dorteto.facedetectsdk.bean.DetectBean;
import com.dorteto.facedetectsdk.common.FaceState;

public class CheckRecognizeFaceStateUtils {
    /**
     * Angle limit in degrees that both the eye-to-nose and the mouth-to-nose angle of one side
     * must exceed for isNomalFace to report a sideways turn.
     */
    public static float EyeToNoseAngle = 65;
    /**
     * Factor between the eye-to-nose and mouth-to-nose vertical distances; one being at least this
     * many times the other means bowing or rising.
     */
    public static float MouthToNoseToEye = 4;
    /**
     * Smallest accepted ratio of the smaller side triangle area to the larger; below it the
     * deviation state is named after the side with the smaller triangle.
     */
    public static float minAreaRate = 0.35f;
    /**
     * Smallest accepted ratio of the smaller of the upper and lower triangle areas to the larger;
     * a small lower triangle gives BOW, a small upper one RISE.
     */
    public static float minTopDownAreaRate = 0.3f;
    /**
     * Applied symmetrically: yaw above +20 gives LEFT_DEVIATION, below -20 RIGHT_DEVIATION, and
     * exactly ±20 still passes.
     */
    public static int YAW_THR = 20;
    /**
     * Pitch limits are asymmetric: pitch above 40 gives RISE, while pitch below only -15 already
     * gives BOW.
     */
    public static int PITCH_RISE_THR = 40;
    public static int PITCH_BOW_THR = -15;
    /**
     * Roll above +30 gives LeftRoll and below -30 RightRoll; exactly ±30 passes.
     */
    public static int ROLL_THR = 30;
    private static final String TAG = "CheckRecognizeFaceStateUtils";

    /**
     * Reads ten landmark values as x,y pairs at indices 0–9 (left eye, right eye, nose, left mouth
     * corner, right mouth corner), so landmarks must hold at least that many. The only output is
     * detectBeans.faceState. Checks run left angle, right angle, bow, rise, side areas, then
     * top/bottom areas, and the first one triggered returns. A face meeting both the left and the
     * right angle limits is therefore reported as LEFT_DEVIATION.
     */
    public static void isNomalFace(DetectBean detectBeans) {
        float le_x = detectBeans.landmarks.get(0);
        float le_y = detectBeans.landmarks.get(1);
        float re_x = detectBeans.landmarks.get(2);
        float re_y = detectBeans.landmarks.get(3);
        float n_x = detectBeans.landmarks.get(4);
        float n_y = detectBeans.landmarks.get(5);
        float l_mouth_x = detectBeans.landmarks.get(6);
        float l_mouth_y = detectBeans.landmarks.get(7);
        float r_mouth_x = detectBeans.landmarks.get(8);
        float r_mouth_y = detectBeans.landmarks.get(9);
        float leftEyeToNoseH = le_y - n_y;
        float leftEyeToNoseV = le_x - n_x;
        // Absolute differences fold the angle into 0–90 degrees from horizontal, so it is large
        // when the nose sits almost straight below or above the eye. Example: eye (100,100) and
        // nose (120,150) give atan2(50,20) ≈ 68.2°, above the default 65.
        double leftEyeToNoseAngle = Math.atan2(Math.abs(leftEyeToNoseH),
                Math.abs(leftEyeToNoseV)) / Math.PI * 180;
        double leftMouthToNoseAngle = Math.atan2(Math.abs(l_mouth_y - n_y),
                Math.abs(l_mouth_x - n_x)) / Math.PI * 180;
        LogUtils.d(TAG, "leftEyeToNoseAngle =  " + leftEyeToNoseAngle
                + " leftMouthToNoseAngle =  " + leftMouthToNoseAngle + " t " + EyeToNoseAngle);
        // Both angles must exceed the limit; one steep angle alone falls through to the next test.
        if (leftEyeToNoseAngle > EyeToNoseAngle && leftMouthToNoseAngle > EyeToNoseAngle) {
            detectBeans.faceState = FaceState.LEFT_DEVIATION;
            LogUtils.d(TAG, "turn Left < " + detectBeans.hashCode() + " >");
            return;
        }
        float rightEyeToNoseH = re_y - n_y;
        float rightEyeToNoseV = re_x - n_x;
        double rightEyeToNoseAngle = Math.atan2(Math.abs(rightEyeToNoseH),
                Math.abs(rightEyeToNoseV)) / Math.PI * 180;
        double rightMouthToNoseAngle = Math.atan2(Math.abs(r_mouth_y - n_y),
                Math.abs(r_mouth_x - n_x)) / Math.PI * 180;
        LogUtils.d(TAG, "rightEyeToNoseAngle =  " + rightEyeToNoseAngle
                + " rightMouthToNoseAngle =  " + rightMouthToNoseAngle + " t " + EyeToNoseAngle);
        if (rightEyeToNoseAngle > EyeToNoseAngle && rightMouthToNoseAngle > EyeToNoseAngle) {
            detectBeans.faceState = FaceState.RIGHT_DEVIATION;
            LogUtils.d(TAG, "turn Right < " + detectBeans.hashCode() + " >");
            return;
        }
        // Example: eyes averaging y 100, nose at 140 and mouth corners averaging 148 give 40
        // against 4 × 8 = 32, so 40 >= 32 yields BOW.
        float eye_to_nose_height = Math.abs((le_y + re_y) / 2f - n_y);
        float mouth_to_nose_height = Math.abs(Math.abs((l_mouth_y + r_mouth_y) / 2f) - n_y);
        LogUtils.d(TAG, "eye_to_nose_height =  " + eye_to_nose_height + " t " + MouthToNoseToEye * mouth_to_nose_height);
        if (eye_to_nose_height >= MouthToNoseToEye * mouth_to_nose_height) {
            detectBeans.faceState = FaceState.BOW;
            LogUtils.d(TAG, "turn down < " + detectBeans.hashCode() + " >");
            return;
        }
        LogUtils.d(TAG, "mouth_to_nose_height =  " + mouth_to_nose_height + " t " + MouthToNoseToEye * eye_to_nose_height);
        // Mirror of the bow test. Example: mouth height 48 and eye height 10 give 48 >= 40, so
        // RISE.
        if (mouth_to_nose_height >= MouthToNoseToEye * eye_to_nose_height) {
            detectBeans.faceState = FaceState.RISE;
            LogUtils.d(TAG, "turn top < " + detectBeans.hashCode() + " >");
            return;
        }
        // Triangle areas by Heron's formula: left eye/nose/left mouth corner and right eye/nose/right mouth corner
        double leftEyeToNose = Math.sqrt(Math.abs(leftEyeToNoseV) * Math.abs(leftEyeToNoseV)
                + Math.abs(leftEyeToNoseH) * Math.abs(leftEyeToNoseH));
        double leftline1 = Math.sqrt(Math.abs(le_x - l_mouth_x) * Math.abs(le_x - l_mouth_x)
                + Math.abs(le_y - l_mouth_y) * Math.abs(le_y - l_mouth_y));
        double leftline2 = Math.sqrt(Math.abs(n_x - l_mouth_x) * Math.abs(n_x - l_mouth_x)
                + Math.abs(n_y - l_mouth_y) * Math.abs(n_y - l_mouth_y));
        double s1 = (leftEyeToNose + leftline1 + leftline2) / 2f;
        // Collinear or coinciding points make this product zero, which the check below turns into
        // UNNORMAL.
        double leftArea = Math.sqrt(s1 * (s1 - leftEyeToNose) * (s1 - leftline1) * (s1 - leftline2));
        double rightEyeToNose = Math.sqrt(Math.abs(rightEyeToNoseV) * Math.abs(rightEyeToNoseV)
                + Math.abs(rightEyeToNoseH) * Math.abs(rightEyeToNoseH));
        double rightline1 = Math.sqrt(Math.abs(re_x - r_mouth_x) * Math.abs(re_x - r_mouth_x)
                + Math.abs(re_y - r_mouth_y) * Math.abs(re_y - r_mouth_y));
        double rightline2 = Math.sqrt(Math.abs(r_mouth_x - n_x) * Math.abs(r_mouth_x - n_x)
                + Math.abs(r_mouth_y - n_y) * Math.abs(r_mouth_y - n_y));
        double s2 = (rightEyeToNose + rightline1 + rightline2) / 2f;
        double rightArea = Math.sqrt(s2 * (s2 - rightEyeToNose) * (s2 - rightline1) * (s2 - rightline2));
        LogUtils.d(TAG, "leftArea =  " + leftArea + " rightArea =  " + rightArea);
        // Rejecting zero areas here also keeps the ratio divisions below from dividing by zero.
        if (leftArea == 0 || rightArea == 0) {
            detectBeans.faceState = FaceState.UNNORMAL;
            LogUtils.d(TAG, "leftArea or rightArea is zero < " + detectBeans.hashCode() + " >");
            return;
        }
        double areaR = 0;
        // Dividing the smaller area by the larger keeps the ratio in (0,1]. Example: left 1000 and
        // right 300 give 0.3 < 0.35, so RIGHT_DEVIATION.
        if (leftArea >= rightArea) {
            areaR = rightArea / leftArea;
            LogUtils.d(TAG, "areaRateLR = " + areaR + " t " + minAreaRate);
            if (areaR < minAreaRate) {
                detectBeans.faceState = FaceState.RIGHT_DEVIATION;
                LogUtils.d(TAG, "turn Right < " + detectBeans.hashCode() + " >");
                return;
            }
        } else {
            areaR = leftArea / rightArea;
            LogUtils.d(TAG, "areaRateLR = " + areaR + " t " + minAreaRate);
            if (areaR < minAreaRate) {
                detectBeans.faceState = FaceState.LEFT_DEVIATION;
                LogUtils.d(TAG, "turn Left < " + detectBeans.hashCode() + " >");
                return;
            }
        }
        // Upper triangle: both eyes and nose; lower triangle: nose and both mouth corners
        double eyeToEye = Math.sqrt(Math.abs(re_x - le_x) * Math.abs(re_x - le_x)
                + Math.abs(re_y - le_y) * Math.abs(re_y - le_y));
        // Reuses the eye-to-nose sides (leftEyeToNose, rightEyeToNose) and the nose-to-mouth sides
        // (leftline2, rightline2) computed above.
        double mouthToMouth = Math.sqrt(Math.abs(l_mouth_x - r_mouth_x) * Math.abs(l_mouth_x - r_mouth_x)
                + Math.abs(l_mouth_y - r_mouth_y) * Math.abs(l_mouth_y - r_mouth_y));

        double s3 = (rightEyeToNose + leftEyeToNose + eyeToEye) / 2f;
        double topArea = Math.sqrt(s3 * (s3 - rightEyeToNose) * (s3 - leftEyeToNose) * (s3 - eyeToEye));
        double s4 = (leftline2 + rightline2 + mouthToMouth) / 2f;
        double downArea = Math.sqrt(s4 * (s4 - leftline2) * (s4 - rightline2) * (s4 - mouthToMouth));

        LogUtils.d(TAG, "topArea =  " + topArea + " downArea =  " + downArea);
        if (topArea == 0 || downArea == 0) {
            detectBeans.faceState = FaceState.UNNORMAL;
            LogUtils.d(TAG, "topArea or downArea is zero < " + detectBeans.hashCode() + " >");
            return;
        }

        double areaTopDown = 0;

        // Example: top 1000 and down 250 give 0.25 < 0.3, so BOW; when the upper triangle is the
        // smaller one, the same test gives RISE.
        if (topArea >= downArea) {
            areaTopDown = downArea / topArea;
            if (areaTopDown < minTopDownAreaRate) {
                detectBeans.faceState = FaceState.BOW;
                LogUtils.d(TAG, "turn down < " + detectBeans.hashCode() + " >");
                return;
            }
        } else {
            areaTopDown = topArea / downArea;
            if (areaTopDown < minTopDownAreaRate) {
                detectBeans.faceState = FaceState.RISE;
                LogUtils.d(TAG, "turn up < " + detectBeans.hashCode() + " >");
                return;
            }
        }
        // Reached only after every earlier check has passed.
        LogUtils.d(TAG, "normal face < " + detectBeans.hashCode() + " >");
        detectBeans.faceState = FaceState.OK;
    }

    /**
     * Uses only trackFD, yaw, pitch and roll from the bean; landmarks are ignored. Tracked faces
     * skip every threshold and fall through to OK. Limits are checked yaw, then pitch, then roll,
     * each with a strict comparison, and the first one exceeded decides. For example, yaw 25 with
     * pitch 50 gives LEFT_DEVIATION, not RISE.
     */
    public static void isNomalFacebyHeadState(DetectBean detectBeans) {
        if (detectBeans.trackFD) {
            LogUtils.d(TAG, "track face and no check ");
        } else {
            LogUtils.d(TAG, "yaw=" + detectBeans.yaw + " pitch=" + detectBeans.pitch + " roll=" + detectBeans.roll + " lmScore=" + detectBeans.lmExScore);
            if (detectBeans.yaw > YAW_THR) {
                detectBeans.faceState = FaceState.LEFT_DEVIATION;
                LogUtils.d(TAG, "head turn Left and yaw=" + detectBeans.yaw);
                return;
            }
            if (detectBeans.yaw < -YAW_THR) {
                detectBeans.faceState = FaceState.RIGHT_DEVIATION;
                LogUtils.d(TAG, "head turn right and yaw=" + detectBeans.yaw);
                return;
            }
            if (detectBeans.pitch > PITCH_RISE_THR) {
                detectBeans.faceState = FaceState.RISE;
                LogUtils.d(TAG, "head rise and pitch=" + detectBeans.pitch);
                return;
            }
            if (detectBeans.pitch < PITCH_BOW_THR) {
                detectBeans.faceState = FaceState.BOW;
                LogUtils.d(TAG, "head low and pitch=" + detectBeans.pitch);
                return;
            }
            if (detectBeans.roll > ROLL_THR) {
                detectBeans.faceState = FaceState.LeftRoll;
                LogUtils.d(TAG, "head Left roll and roll=" + detectBeans.roll);
                return;
            }
            if (detectBeans.roll < -ROLL_THR) {
                detectBeans.faceState = FaceState.RightRoll;
                LogUtils.d(TAG, "head right roll and roll=" + detectBeans.roll);
                return;
            }
            LogUtils.d(TAG, "normal face");
        }
        // Shared by both branches: reached for tracked faces and for untracked faces within all
        // limits.
        detectBeans.faceState = FaceState.OK;
    }
}
