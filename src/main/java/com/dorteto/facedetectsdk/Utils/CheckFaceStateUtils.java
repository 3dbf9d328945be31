/*
 * Decides whether a detected face, described by a DetectBean, is fit to register. isNomalFace
 * sorts the pose from five landmark points using angles and triangle areas, and
 * isNomalFacebyHeadState sorts it from yaw, pitch and roll. isLiveFace maps blur and light
 * measures to 0 or 2. checkFace runs a fixed chain of switchable checks and returns the first
 * failing Status, and only on a failure does it recycle the bitmap. The eye and mask counters are
 * static and persist across every call, so those two results depend on the sequence of frames
 * passed in, not on one frame alone.
 */
package com.dorteto.facedetectsdk.Utils;

import android.graphics.Bitmap;

import com.dorteto.base.module.log.LogUtils;
import com.dorteto.base.module.utils.BitmapUtils;
import com.dorteto.deblocks.jnis.FaceInfo;
import com.dorteto.faceSDK.SDKManager;
import com.dorteto.facedetectsdk.bean.DetectBean;
import com.dorteto.facedetectsdk.common.ConfigLib;
import com.dorteto.facedetectsdk.common.Constants;
import com.dorteto.facedetectsdk.common.FaceState;
import com.dorteto.facedetectsdk.common.Status;

public class CheckFaceStateUtils {

    private final static String TAG = "CheckFaceStateUtils";

    /**
     * Run lengths of consecutive checkFace calls with and without the mouth-covered flag; each
     * increment resets the other count to zero.
     */
    private static int mCoverCount = 0, mNoCoverCount = 0; //口罩检测相关
    /**
     * Run lengths of consecutive checkFace calls with and without the eye-closed flag, kept the
     * same way as the mask counters.
     */
    private static int eyesOpenCount = 0, eyesCloseCount = 0; //睁眼闭眼检测相关

    /**
     * 根据人脸角度判断人脸状态
     */
    public static void isNomalFace(DetectBean detectBean) {

        // landmarks is read as interleaved x,y pairs at indices 0 to 9: left eye, right eye, nose
        // (mx,my), left mouth corner, right mouth corner. It must hold at least ten values.
        float lx = detectBean.landmarks.get(0), rx = detectBean.landmarks.get(2), mx = detectBean.landmarks.get(4),
                l_mouth_x = detectBean.landmarks.get(6), r_mouth_x = detectBean.landmarks.get(8);
        float ly = detectBean.landmarks.get(1), ry = detectBean.landmarks.get(3), my = detectBean.landmarks.get(5),
                l_mouth_y = detectBean.landmarks.get(7), r_mouth_y = detectBean.landmarks.get(9);
        float dyl = ly - my;
        float dyabsl = Math.abs(dyl);
        float dxl = lx - mx;
        float dxabsl = Math.abs(dxl);
        // The angle from the nose to the left eye, measured from the horizontal in degrees. Taking
        // absolute values first keeps it within 0 to 90. For an eye 30 px left of and 30 px above
        // the nose, atan2(30,30) gives 45.
        double le_to_nose_angle = Math.atan2(dyabsl, dxabsl) / Math.PI * 180;
        double l_mouth_to_nose_angle = Math.atan2(Math.abs(l_mouth_y - my), Math.abs(l_mouth_x - mx)) / Math.PI * 180;


        LogUtils.d(TAG, "leftEyeToNoseAngle =  " + le_to_nose_angle + " leftMouthToNoseAngle =  " + l_mouth_to_nose_angle + " t " + ConfigLib.EyeToNoseAngle);
        // A left eye and a left mouth corner that both sit almost straight above or below the nose
        // mean the left side has collapsed toward the nose's vertical line. For example, dx 5 and
        // dy 40 gives about 82.9 degrees, which is tested against EyeToNoseAngle.
        if (le_to_nose_angle > ConfigLib.EyeToNoseAngle && l_mouth_to_nose_angle > ConfigLib.EyeToNoseAngle) {
            detectBean.faceState = FaceState.LEFT_DEVIATION;
            LogUtils.d(TAG, "turn Left < " + detectBean.hashCode() + " >");
            return;
        }

        // The same steepness test for the right side runs only after the left test has not fired,
        // so a face steep on both sides reports LEFT_DEVIATION.
        double re_to_nose_angle = Math.atan2(Math.abs(ry - my), Math.abs(rx - mx)) / Math.PI * 180;
        double r_mouth_to_nose_angle = Math.atan2(Math.abs(r_mouth_y - my), Math.abs(r_mouth_x - mx)) / Math.PI * 180;

        LogUtils.d(TAG, "rightEyeToNoseAngle =  " + re_to_nose_angle + " rightMouthToNoseAngle =  " + r_mouth_to_nose_angle + " t " + ConfigLib.EyeToNoseAngle);
        if (re_to_nose_angle > ConfigLib.EyeToNoseAngle && r_mouth_to_nose_angle > ConfigLib.EyeToNoseAngle) {
            detectBean.faceState = FaceState.RIGHT_DEVIATION;
            LogUtils.d(TAG, "turn Right < " + detectBean.hashCode() + " >");
            return;
        }

        // Vertical gaps from the nose to the eye midline and to the mouth midline. When one gap is
        // much larger than the other, the head is tilted up or down.
        float eye_h = Math.abs(((ly + ry) / 2) - my);
        float mouth_h = Math.abs(Math.abs(((l_mouth_y + r_mouth_y) / 2)) - my);
        LogUtils.d(TAG, "eye_to_nose_height =  " + eye_h + " t " + (ConfigLib.MouthToNoseToEye * mouth_h));
        // With a factor of 2, eye_h 40 and mouth_h 15 give 40 >= 30, so the face counts as bowed.
        if (eye_h >= ConfigLib.MouthToNoseToEye * mouth_h) {
            detectBean.faceState = FaceState.BOW;
            LogUtils.d(TAG, "turn down < " + detectBean.hashCode() + " >");
            return;
        }

        LogUtils.d(TAG, "mouth_to_nose_height =  " + mouth_h + " t " + (ConfigLib.MouthToNoseToEye * eye_h));

        // The mirror test: a mouth gap that dominates the eye gap means the head is raised.
        if (mouth_h >= ConfigLib.MouthToNoseToEye * eye_h) {
            detectBean.faceState = FaceState.RISE;
            LogUtils.d(TAG, "turn top < " + detectBean.hashCode() + " >");
            return;
        }


        // 左眼、鼻子、左嘴角组成的三角形面积（海伦公式）
        double le_to_nose = Math.sqrt(Math.abs(dxl) * Math.abs(dxl) + Math.abs(dyl) * Math.abs(dyl));
        double le_to_l_mouth = Math.sqrt(Math.abs((lx - l_mouth_x)) * Math.abs((lx - l_mouth_x)) + Math.abs((ly - l_mouth_y)) * Math.abs((ly - l_mouth_y)));
        double nose_to_l_mouth = Math.sqrt(Math.abs((mx - l_mouth_x)) * Math.abs((mx - l_mouth_x)) + Math.abs((my - l_mouth_y)) * Math.abs((my - l_mouth_y)));
        double s1 = (le_to_nose + le_to_l_mouth + nose_to_l_mouth) / 2;
        // Heron's formula: s1 is the half-perimeter of the left eye, nose and left mouth corner
        // triangle, and the area is sqrt(s(s-a)(s-b)(s-c)).
        double leftArea = Math.sqrt(s1 * (s1 - le_to_nose) * (s1 - le_to_l_mouth) * (s1 - nose_to_l_mouth));


        // 右眼、鼻子、右嘴角组成的三角形面积
        double re_to_nose = Math.sqrt(Math.abs((rx - mx)) * Math.abs((rx - mx)) + Math.abs((ry - my)) * Math.abs((ry - my)));
        double re_to_r_mouth = Math.sqrt(Math.abs((rx - r_mouth_x)) * Math.abs((rx - r_mouth_x)) + Math.abs((ry - r_mouth_y)) * Math.abs((ry - r_mouth_y)));
        double nose_to_r_mouth = Math.sqrt(Math.abs((mx - r_mouth_x)) * Math.abs((mx - r_mouth_x)) + Math.abs((my - r_mouth_y)) * Math.abs((my - r_mouth_y)));
        double s2 = (re_to_nose + re_to_r_mouth + nose_to_r_mouth) / 2;
        double rightArea = Math.sqrt(s2 * (s2 - re_to_nose) * (s2 - re_to_r_mouth) * (s2 - nose_to_r_mouth));

        LogUtils.d(TAG, "leftArea =  " + leftArea + " rightArea =  " + rightArea);
        // A zero area means the three points are collinear or coincide. Returning here also keeps
        // the ratios below from dividing by zero.
        if (leftArea == 0 || rightArea == 0) {
            detectBean.faceState = FaceState.UNNORMAL;
            LogUtils.d(TAG, "leftArea or rightArea is zero < " + detectBean.hashCode() + " >");
            return;
        }

        // The ratio is always smaller area over larger, so it lies in (0,1]. For left 1000 and
        // right 600 the ratio is 0.6, and with minAreaRate 0.7 the shrunken right side reports
        // RIGHT_DEVIATION.
        if (leftArea >= rightArea) {
            double areaRateLR = rightArea / leftArea;
            LogUtils.d(TAG, "areaRateLR = " + areaRateLR + " t " + ConfigLib.minAreaRate);
            if (areaRateLR < ConfigLib.minAreaRate) {
                detectBean.faceState = FaceState.RIGHT_DEVIATION;
                LogUtils.d(TAG, "turn Right < " + detectBean.hashCode() + " >");
                return;
            }
        } else {
            double areaRateLR = leftArea / rightArea;
            LogUtils.d(TAG, "areaRateLR = " + areaRateLR + " t " + ConfigLib.minAreaRate);
            if (areaRateLR < ConfigLib.minAreaRate) {
                detectBean.faceState = FaceState.LEFT_DEVIATION;
                LogUtils.d(TAG, "turn Left < " + detectBean.hashCode() + " >");
                return;
            }
        }

        // 上方：两眼与鼻子；下方：两嘴角与鼻子
        double le_to_re = Math.sqrt(Math.abs((rx - lx)) * Math.abs((rx - lx)) + Math.abs((ry - ly)) * Math.abs((ry - ly)));
        double l_mouth_to_r_mouth = Math.sqrt(Math.abs((l_mouth_x - r_mouth_x)) * Math.abs((l_mouth_x - r_mouth_x)) + Math.abs((l_mouth_y - r_mouth_y)) * Math.abs((l_mouth_y - r_mouth_y)));
        double s3 = (re_to_nose + le_to_nose + le_to_re) / 2;
        double topArea = Math.sqrt(s3 * (s3 - re_to_nose) * (s3 - le_to_nose) * (s3 - le_to_re));

        s3 = (nose_to_l_mouth + nose_to_r_mouth + l_mouth_to_r_mouth) / 2;
        double downArea = Math.sqrt(s3 * (s3 - nose_to_l_mouth) * (s3 - nose_to_r_mouth) * (s3 - l_mouth_to_r_mouth));

        LogUtils.d(TAG, "topArea =  " + topArea + " downArea =  " + downArea);
        if (topArea == 0 || downArea == 0) {
            detectBean.faceState = FaceState.UNNORMAL;
            LogUtils.d(TAG, "topArea or downArea is zero < " + detectBean.hashCode() + " >");
            return;
        }
        if (topArea >= downArea) {
            // The vertical balance test uses minAreaRate minus 0.1, a looser limit than the
            // left/right test. With minAreaRate 0.7, a ratio under 0.6 is needed to report BOW.
            if ((downArea / topArea) < (ConfigLib.minAreaRate - 0.1)) {
                detectBean.faceState = FaceState.BOW;
                LogUtils.d(TAG, "turn down < " + detectBean.hashCode() + " >");
                return;
            }
        } else {
            if (((topArea / downArea) < (ConfigLib.minAreaRate - 0.1))) {
                detectBean.faceState = FaceState.RISE;
                LogUtils.d(TAG, "turn up < " + detectBean.hashCode() + " >");
                return;
            }
        }
        LogUtils.d(TAG, "normal face < " + detectBean.hashCode() + " >");
        // OK is reached only after every earlier test has passed without returning.
        detectBean.faceState = FaceState.OK;
    }


    /**
     * 根据头部姿态判断是否为正常人脸
     */
    public static void isNomalFacebyHeadState(DetectBean detectBean) {

        // Tracked faces skip every angle test and fall through to the OK assignment at the end.
        if (detectBean.trackFD == true) {
            LogUtils.d(TAG, "track face and no check ");
        } else {
            LogUtils.d(TAG, "yaw=" + detectBean.yaw + " pitch=" + detectBean.pitch + " roll=" + detectBean.roll + " lmScore=" + detectBean.lmExScore);
            // The tests run in order: yaw, then pitch, then roll, and the first threshold exceeded
            // decides. A face both turned and raised therefore reports the turn. Positive yaw maps
            // to LEFT_DEVIATION.
            if (detectBean.yaw > ConfigLib.YAW_THR) {
                detectBean.faceState = FaceState.LEFT_DEVIATION;
                LogUtils.d(TAG, "head turn Left and yaw=" + detectBean.yaw);
                return;
            }//左侧脸

            if (detectBean.yaw  < -ConfigLib.YAW_THR) {
                detectBean.faceState = FaceState.RIGHT_DEVIATION;
                LogUtils.d(TAG, "head turn right and yaw=" + detectBean.yaw);
                return;
            }//右侧脸

            // Pitch uses two separate thresholds rather than one mirrored value. Above
            // PITCH_RISE_THR is RISE, and below PITCH_BOW_THR is BOW.
            if (detectBean.pitch > ConfigLib.PITCH_RISE_THR) {
                detectBean.faceState = FaceState.RISE;
                LogUtils.d(TAG, "head rise and pitch=" + detectBean.pitch);
                return;
            }//抬头

            if (detectBean.pitch  < ConfigLib.PITCH_BOW_THR) {
                detectBean.faceState = FaceState.BOW;
                LogUtils.d(TAG, "head low and pitch=" + detectBean.pitch);
                return;
            }//低头

            // Roll is symmetric around zero: above ROLL_THR is LeftRoll, and below its negative is
            // RightRoll.
            if (detectBean.roll > ConfigLib.ROLL_THR) {
                detectBean.faceState = FaceState.LeftRoll;
                LogUtils.d(TAG, "head Left roll and roll=" + detectBean.roll);
                return;
            }//左脸倾斜

            if (detectBean.roll  < -ConfigLib.ROLL_THR) {
                detectBean.faceState = FaceState.RightRoll;
                LogUtils.d(TAG, "head right roll and roll=" + detectBean.roll);
                return;
            }//右脸倾斜

            LogUtils.d(TAG, "normal face");

        }

        detectBean.faceState = FaceState.OK;

    }

    /**
     * 活体检测逻辑实现，返回 0 为活体，2 为无法判断
     */
    public static int isLiveFace(DetectBean detectBean) {
        // The method only ever returns 0 or 2. With liveCheckMode off it returns 2 without reading
        // the bean.
        if (ConfigLib.liveCheckMode) {

            float netBlur = detectBean.netBlur;
            float light = detectBean.light;
            float blur = detectBean.blur;
            float QFBlur = detectBean.QFBlur;

            LogUtils.d(TAG, "LiveCheck netBlur = " + netBlur + " Blur = " + blur + " QFBlur = " + QFBlur + " light = " + light + " width = " + detectBean.getFaceWidth() + " height =" + detectBean.getFaceHeight());

            // All three live rules require QFBlur below QFBlur_LiveThreshold and a face larger
            // than Blur_MinFaceThreshold in both dimensions. This first rule needs only a low
            // netBlur against Blur_LiveThreshold.
            if ((netBlur < ConfigLib.Blur_LiveThreshold) && detectBean.getFaceHeight() > ConfigLib.Blur_MinFaceThreshold && detectBean.getFaceWidth() > ConfigLib.Blur_MinFaceThreshold && QFBlur < ConfigLib.QFBlur_LiveThreshold) {

                LogUtils.d(TAG, "LiveCheck live for Blur");
                return 0;
            }

            // The second and third rules use the separate BlurLight_LiveThreshold for netBlur.
            // They apply only when the light reading is below the minimum or above the maximum
            // light threshold.
            if (netBlur < ConfigLib.BlurLight_LiveThreshold && light < ConfigLib.Blur_MinLightThreshold && QFBlur < ConfigLib.QFBlur_LiveThreshold && detectBean.getFaceHeight() > ConfigLib.Blur_MinFaceThreshold && detectBean.getFaceWidth() > ConfigLib.Blur_MinFaceThreshold) {
                LogUtils.d(TAG, "LiveCheck live for min BlurLight");
                return 0;
            }

            if (netBlur < ConfigLib.BlurLight_LiveThreshold && light > ConfigLib.Blur_MaxLightThreshold && QFBlur < ConfigLib.QFBlur_LiveThreshold && detectBean.getFaceHeight() > ConfigLib.Blur_MinFaceThreshold && detectBean.getFaceWidth() > ConfigLib.Blur_MinFaceThreshold) {
                LogUtils.d(TAG, "LiveCheck live for max BlurLight");
                return 0;
            }

            LogUtils.d(TAG, "LiveCheck for funtion");
            return 2; //无法判断的情况
        }
        return 2;
    }

    /**
     * The checks run in order: eyes, mask, detection score, bounds, size, brightness, blur and
     * pose, and the first failure is returned. Each failure recycles image before returning, so
     * the caller must not use the bitmap after a non-Ok status. needCheckAll forces the brightness
     * and blur checks even when their config flags are off.
     */
    public static Status checkFace(Bitmap image, DetectBean detectBean, boolean needCheckAll) {

        // Box width and height come from the corner coordinates. The bounds, size and blur checks
        // reuse them.
        float w = detectBean.x1 - detectBean.x0;
        float h = detectBean.y1 - detectBean.y0;

        LogUtils.d(TAG, "check face headState = " + detectBean.headState);
        if (ConfigLib.Register_check_Eyes) {
            // headState is a bit set, and the eye-closed flag is tested with a mask. The counters
            // update before any other check, so a frame that later fails still counts toward the
            // run.
            if ((detectBean.headState & Constants.AW_HEAD_STATE_EYE_CLOSE) == Constants.AW_HEAD_STATE_EYE_CLOSE) {
                eyesCloseCount++;
                eyesOpenCount = 0;
            } else {
                eyesOpenCount++;
                eyesCloseCount = 0;
            }
            LogUtils.d(TAG, "check face eyes " + "eyesOpenCount = " + eyesOpenCount + ", eyesCloseCount = " + eyesCloseCount);
            // Passing needs Register_Check_FaceEyesNum consecutive open-eye frames, and the open
            // count then resets so the next call starts over. With N=3, two open frames return
            // FaceChecking and the third passes. N closed frames in a row return FaceEyesClose and
            // reset the closed count.
            if (eyesOpenCount < ConfigLib.Register_Check_FaceEyesNum) {
                if (eyesCloseCount >= ConfigLib.Register_Check_FaceEyesNum) {
                    LogUtils.w(TAG, "check face fail : " + Status.FaceEyesClose + ", eyesCloseCount = " + eyesCloseCount);

                    eyesCloseCount = 0;
                    BitmapUtils.recycleBitmap(image);
                    return Status.FaceEyesClose;
                }

                LogUtils.w(TAG, "check face fail : " + Status.FaceChecking + ", eyesOpenCount = " + eyesOpenCount + ", eyesCloseCount = " + eyesCloseCount);

                BitmapUtils.recycleBitmap(image);
                return Status.FaceChecking;
            } else {
                eyesOpenCount = 0;
                LogUtils.d(TAG, "check face eyes normal");
            }

        }


        // The same run-length rule applies to the mouth-covered flag, with
        // Register_Check_FaceStateNum as the run length. N covered frames return FaceCover, and N
        // uncovered frames pass.
        if (ConfigLib.Register_Check_CovState) {
            if ((detectBean.headState & Constants.AW_HEAD_STATE_MOUTH_COVERED) == Constants.AW_HEAD_STATE_MOUTH_COVERED) {
                mCoverCount++;
                mNoCoverCount = 0;
            } else {
                mNoCoverCount++;
                mCoverCount = 0;
            }
            if (mNoCoverCount < ConfigLib.Register_Check_FaceStateNum) {
                if (mCoverCount >= ConfigLib.Register_Check_FaceStateNum) {

                    LogUtils.w(TAG, "check face fail : " + Status.FaceCover + ", mCoverCount = " + mCoverCount);

                    mCoverCount = 0;
                    BitmapUtils.recycleBitmap(image);
                    return Status.FaceCover;
                }

                LogUtils.w(TAG, "check face fail : " + Status.FaceChecking + ", mCoverCount = " + mCoverCount + ", mNoCoverCount = " + mNoCoverCount);

                BitmapUtils.recycleBitmap(image);
                return Status.FaceChecking;
            } else {
                mNoCoverCount = 0;
                LogUtils.d(TAG, "check face cover normal");
            }

        }


        LogUtils.d(TAG, "check face fdScore = " + detectBean.fdScore);

        if (detectBean.fdScore < ConfigLib.RegisterFDScoreThreshold) {
            LogUtils.w(TAG, "check face fail : " + Status.DetectFDSoreLow);
            BitmapUtils.recycleBitmap(image);
            return Status.DetectFDSoreLow;
        }

        // Small overshoot is tolerated. The box fails if its width or height exceeds the image by
        // more than the Threshold2 fraction, or if any edge lies outside the image by more than
        // the Threshold fraction. For a 640 px wide image, x0 = -64 is 0.1 of the width.
        if ((w > image.getWidth() && (w - image.getWidth()) / image.getWidth() > ConfigLib.Register_Out_Bounds_Threshold2)
                || (h > image.getHeight() && (h - image.getHeight()) / image.getHeight() > ConfigLib.Register_Out_Bounds_Threshold2)
                || (detectBean.x0 < 0 && Math.abs(detectBean.x0) / image.getWidth() > ConfigLib.Register_Out_Bounds_Threshold)
                || (detectBean.y0 < 0 && Math.abs(detectBean.y0) / image.getHeight() > ConfigLib.Register_Out_Bounds_Threshold)
                || (detectBean.x1 > image.getWidth() && (detectBean.x1 - image.getWidth()) / image.getWidth() > ConfigLib.Register_Out_Bounds_Threshold)
                || (detectBean.y1 > image.getHeight() && (detectBean.y1 - image.getHeight()) / image.getHeight() > ConfigLib.Register_Out_Bounds_Threshold)) {

            LogUtils.d(TAG, "detectBean.x0 = " + detectBean.x0);
            LogUtils.d(TAG, "detectBean.y0 = " + detectBean.y0);
            LogUtils.d(TAG, "detectBean.x1 = " + detectBean.x1);
            LogUtils.d(TAG, "detectBean.y1 = " + detectBean.y1);
            LogUtils.d(TAG, "w = " + w);
            LogUtils.d(TAG, "h = " + h);
            LogUtils.d(TAG, "image.getWidth() = " + image.getWidth());
            LogUtils.d(TAG, "image.getHeight() = " + image.getHeight());
            LogUtils.d(TAG, "Out bound x0 = " + Math.abs(detectBean.x0) / image.getWidth());
            LogUtils.d(TAG, "Out bound y0 = " + Math.abs(detectBean.y0) / image.getHeight());
            LogUtils.d(TAG, "Out bound x1 = " + (detectBean.x1 - image.getWidth()) / image.getWidth());
            LogUtils.d(TAG, "Out bound y1 = " + (detectBean.y1 - image.getHeight()) / image.getHeight());

            LogUtils.w(TAG, "check face fail : " + Status.FaceRectIsNotCenterPic);
            BitmapUtils.recycleBitmap(image);
            return Status.FaceRectIsNotCenterPic;
        }


        // The check is on area, not on each side. With registerPicRect 100 the box needs w*h of at
        // least 10000, so 150x70 = 10500 passes even though its height is under 100.
        if (w * h < ConfigLib.registerPicRect * ConfigLib.registerPicRect) {
            LogUtils.d(TAG, "detectBean.x0 = " + detectBean.x0);
            LogUtils.d(TAG, "detectBean.y0 = " + detectBean.y0);
            LogUtils.d(TAG, "detectBean.x1 = " + detectBean.x1);
            LogUtils.d(TAG, "detectBean.y1 = " + detectBean.y1);
            LogUtils.d(TAG, "w = " + w);
            LogUtils.d(TAG, "h = " + h);
            LogUtils.d(TAG, "w * h = " + w * h + " / Threshold = " + ConfigLib.registerPicRect * ConfigLib.registerPicRect);

            LogUtils.w(TAG, "check face fail : " + Status.FaceTooSmall);
            BitmapUtils.recycleBitmap(image);
            return Status.FaceTooSmall;
        }


        if ((ConfigLib.Register_Check_Brightness) || needCheckAll) {

            LogUtils.i(TAG, "detectBean.getLight = " + detectBean.light);
            // The range is inclusive: a light value equal to either limit passes.
            if (detectBean.light > ConfigLib.maxRegisterBrightness || detectBean.light < ConfigLib.minRegisterBrightness) {
                LogUtils.w(TAG, "check face fail : " + Status.FaceBrightnessDarkOrLight);
                BitmapUtils.recycleBitmap(image);
                return Status.FaceBrightnessDarkOrLight;
            }
        }


        if ((ConfigLib.Register_Check_Blur) || needCheckAll) {
            // Blur is measured again from the bitmap crop by the SDK, and the casts truncate the
            // box coordinates.
            float blur = SDKManager.getInstance().getBlurByBitmap(image, (int) (detectBean.x0), (int) (detectBean.y0), (int) w, (int) h);

            LogUtils.d(TAG, "check face blur = " + blur + " / Threshold = " + ConfigLib.blurRegisterThreshold + ", blur2 = " + detectBean.blur + " / Threshold = " + ConfigLib.blurRegisterThreshold2);

            // The face fails only when both measures agree: the SDK blur is above
            // blurRegisterThreshold and the bean's blur is below blurRegisterThreshold2. Either
            // condition alone passes.
            if (blur > ConfigLib.blurRegisterThreshold && detectBean.blur < ConfigLib.blurRegisterThreshold2) {
                LogUtils.w(TAG, "check face fail : " + Status.FaceTooBlur);
                BitmapUtils.recycleBitmap(image);
                return Status.FaceTooBlur;
            }
        }


        if (ConfigLib.Register_Check_FaceState) {
            // faceInfo is built here only to feed the debug point snapshot when SAVE_DRAW_POINT is
            // set.
            FaceInfo faceInfo = InfoUtils.detectBean2faceInfo(detectBean);
            if (Constants.SAVE_DRAW_POINT) {
                ShotUtils.shot(image, faceInfo);

            }
            // Pose is judged from the head angles rather than the landmarks. A bean with trackFD
            // set always comes back OK here.
            isNomalFacebyHeadState(detectBean);
            if (detectBean.faceState != FaceState.OK) {
                LogUtils.w(TAG, "check face fail : " + Status.NotRightFace + ", face state = " + detectBean.faceState);
                BitmapUtils.recycleBitmap(image);
                return Status.NotRightFace;
            }
        }

        // On success the bitmap is not recycled, so the caller still owns it.
        return Status.Ok;
    }

}
