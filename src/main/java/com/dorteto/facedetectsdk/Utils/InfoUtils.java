/*
 * Converts face records from three detector types into the app's DetectBean and back to the jnis
 * FaceInfo, and maps UserBean to and from the database User. Each single-object converter returns
 * null for null input and otherwise builds a new object field by field; the list helpers apply
 * those converters element by element, keeping order. Mask and cover status are stored inverted
 * (coverStatus = 1 - mask), and detectBean2faceInfo applies the inverse, carrying a negative
 * coverStatus back as mask -1. assignFaceStateValue hands each bean to CheckFaceStateUtils to set
 * its face state.
 */
package com.dorteto.facedetectsdk.Utils;

import com.dorteto.deblocks.jnis.FaceInfo;
import com.dorteto.facedetectsdk.bean.DetectBean;
import com.dorteto.facedetectsdk.bean.UserBean;
import com.dorteto.module.attdb.bean.User;

import java.util.ArrayList;
import java.util.List;

public class InfoUtils {

    /**
     * Updates the beans in place through CheckFaceStateUtils.isNomalFacebyHeadState. The list must
     * not be null, since the for-each loop would throw NullPointerException.
     */
    public static void assignFaceStateValue(List<DetectBean> detectBeenArrayList) {
        for (DetectBean detectBean : detectBeenArrayList) {
            CheckFaceStateUtils.isNomalFacebyHeadState(detectBean);
        }
    }

    /**
     * Copies box, quality scores, head pose and landmarks; trackFD is true only when track equals
     * exactly 1. Cover status is 1 - mask whether or not the face is tracked, unlike the overload
     * below.
     */
    public static DetectBean faceInfo2DetectBean(FaceInfo faceInfo) {
        if (faceInfo == null) {
            return null;
        }
        DetectBean detectBean = new DetectBean(faceInfo.x0, faceInfo.y0, faceInfo.x1, faceInfo.y1);
        detectBean.light = faceInfo.getLight();
        detectBean.blur = faceInfo.getBlur();
        detectBean.fdScore = faceInfo.score;
        // Example: mask 1 gives coverStatus 0 and mask 0 gives 1; detectBean2faceInfo turns these
        // back into 1 and 0.
        detectBean.coverStatus = 1 - faceInfo.mask;
        detectBean.helmet = faceInfo.helmet;
        detectBean.eyeStatus = faceInfo.eyeStatus;
        detectBean.trackFD = (faceInfo.track == 1);
        detectBean.headState = faceInfo.headState;
        detectBean.lmExScore = faceInfo.lmExScore;
        detectBean.pitch = faceInfo.pitch;
        detectBean.yaw = faceInfo.yaw;
        detectBean.roll = faceInfo.roll;
        detectBean.landmarks.addAll(faceInfo.landmarks);

        return detectBean;
    }

    /**
     * Does the same copy as the one-argument overload, plus the frame buffer, frame size and face
     * size. The pictureData array is stored by reference, so later writes to the caller's buffer
     * show through the bean.
     */
    public static DetectBean faceInfo2DetectBean(byte[] pictureData, int previewWidth, int previewHeight, FaceInfo faceInfo) {
        if (faceInfo == null) {
            return null;
        }
        DetectBean detectBean = new DetectBean(faceInfo.x0, faceInfo.y0, faceInfo.x1, faceInfo.y1);
        detectBean.light = faceInfo.getLight();
        detectBean.blur = faceInfo.getBlur();
        detectBean.fdScore = faceInfo.score;
        // Tracked faces get coverStatus -1, which detectBean2faceInfo maps back to mask -1 instead
        // of computing 1 - coverStatus.
        if (faceInfo.track == 1) {
            detectBean.coverStatus = -1;
        } else {
            detectBean.coverStatus = 1 - faceInfo.mask;
        }
        detectBean.helmet = faceInfo.helmet;
        detectBean.eyeStatus = faceInfo.eyeStatus;
        detectBean.trackFD = (faceInfo.track == 1);
        detectBean.headState = faceInfo.headState;
        detectBean.lmExScore = faceInfo.lmExScore;
        detectBean.pitch = faceInfo.pitch;
        detectBean.yaw = faceInfo.yaw;
        detectBean.roll = faceInfo.roll;
        detectBean.landmarks.addAll(faceInfo.landmarks);
        detectBean.x0 = faceInfo.x0;
        detectBean.y0 = faceInfo.y0;
        detectBean.x1 = faceInfo.x1;
        detectBean.y1 = faceInfo.y1;
        detectBean.faceBigPicData = pictureData;
        // Absolute values keep sizes positive even if the corners are reversed, and the int cast
        // truncates: x0 10.5 and x1 110.9 give 100.
        detectBean.faceWidth = (int) Math.abs(faceInfo.x1 - faceInfo.x0);
        detectBean.faceHeight = (int) Math.abs(faceInfo.y1 - faceInfo.y0);
        detectBean.previewWidth = previewWidth;
        detectBean.previewHeight = previewHeight;
        detectBean.smallPicPos_x0 = 0;
        detectBean.smallPicPos_y0 = 0;
        return detectBean;
    }

    /**
     * Builds a bean from an infrared record, which supplies only a rectangle, five points, blur
     * and score. point must hold at least five entries, flattened as x,y pairs in index order into
     * the ten-value landmark layout that isNomalFace reads. Other bean fields keep whatever the
     * DetectBean constructor sets.
     */
    public static DetectBean faceInfo2DetectBean(com.dorteto.infrared.FaceInfo faceInfo) {
        if (faceInfo == null) {
            return null;
        }
        DetectBean detectBean = new DetectBean(faceInfo.rect.left, faceInfo.rect.top, faceInfo.rect.right, faceInfo.rect.bottom);
        detectBean.landmarks.add((float) faceInfo.point[0].x);
        detectBean.landmarks.add((float) faceInfo.point[0].y);
        detectBean.landmarks.add((float) faceInfo.point[1].x);
        detectBean.landmarks.add((float) faceInfo.point[1].y);
        detectBean.landmarks.add((float) faceInfo.point[2].x);
        detectBean.landmarks.add((float) faceInfo.point[2].y);
        detectBean.landmarks.add((float) faceInfo.point[3].x);
        detectBean.landmarks.add((float) faceInfo.point[3].y);
        detectBean.landmarks.add((float) faceInfo.point[4].x);
        detectBean.landmarks.add((float) faceInfo.point[4].y);
        detectBean.blur = faceInfo.blur;
        detectBean.fdScore = faceInfo.score;
        return detectBean;
    }

    /**
     * Turns a faceSDK record into a jnis FaceInfo, whose result can then go through
     * faceInfo2DetectBean. There, trackStatus, copied into track, counts as tracked only when it
     * is 1.
     */
    public static FaceInfo faceInfo2FaceInfo(com.dorteto.faceSDK.FaceInfo faceInfo){
        if(faceInfo == null){
            return null;
        }
        FaceInfo jniFaceInfo = new FaceInfo(faceInfo.rect.left, faceInfo.rect.top, faceInfo.rect.right, faceInfo.rect.bottom, 0f);
        jniFaceInfo.landmarks.add((float) faceInfo.Landmark[0].x);
        jniFaceInfo.landmarks.add((float) faceInfo.Landmark[0].y);
        jniFaceInfo.landmarks.add((float) faceInfo.Landmark[1].x);
        jniFaceInfo.landmarks.add((float) faceInfo.Landmark[1].y);
        jniFaceInfo.landmarks.add((float) faceInfo.Landmark[2].x);
        jniFaceInfo.landmarks.add((float) faceInfo.Landmark[2].y);
        jniFaceInfo.landmarks.add((float) faceInfo.Landmark[3].x);
        jniFaceInfo.landmarks.add((float) faceInfo.Landmark[3].y);
        jniFaceInfo.landmarks.add((float) faceInfo.Landmark[4].x);
        jniFaceInfo.landmarks.add((float) faceInfo.Landmark[4].y);
        jniFaceInfo.score = faceInfo.score;
        jniFaceInfo.blur = faceInfo.blur;
        jniFaceInfo.light = faceInfo.light;
        jniFaceInfo.mask = faceInfo.mask;
        jniFaceInfo.helmet = faceInfo.helmet;
        jniFaceInfo.eyeStatus = faceInfo.eyeStatus;
        jniFaceInfo.track =faceInfo.trackStatus;
        jniFaceInfo.yaw = faceInfo.yaw;
        jniFaceInfo.roll = faceInfo.roll;
        jniFaceInfo.pitch = faceInfo.pitch;
        jniFaceInfo.headState = faceInfo.headState;
        jniFaceInfo.lmExScore = faceInfo.lmExScore;
        return jniFaceInfo;
    }

    /**
     * Builds a jnis FaceInfo back from a bean; fdScore is not carried over, and helmet is cast to
     * int, dropping any fraction.
     */
    public static FaceInfo detectBean2faceInfo(DetectBean detectBean) {
        if (detectBean == null) {
            return null;
        }
        FaceInfo faceInfo = new FaceInfo(detectBean.x0, detectBean.y0, detectBean.x1, detectBean.y1, 0);
        faceInfo.light = detectBean.light;
        faceInfo.blur = detectBean.blur;
        faceInfo.landmarks.addAll(detectBean.landmarks);
        // Example: coverStatus 0 gives mask 1, coverStatus 1 gives mask 0, and -1 stays -1.
        faceInfo.mask = detectBean.coverStatus < 0 ? -1 : (int) (1 - detectBean.coverStatus);
        faceInfo.helmet = (int) detectBean.helmet;
        faceInfo.eyeStatus = detectBean.eyeStatus;
        faceInfo.track = detectBean.trackFD ? 1 : 0;
        faceInfo.headState = detectBean.headState;
        faceInfo.lmExScore = detectBean.lmExScore;
        faceInfo.pitch = detectBean.pitch;
        faceInfo.yaw = detectBean.yaw;
        faceInfo.roll = detectBean.roll;
        return faceInfo;
    }

    /**
     * The list itself is not null-checked; null elements become null entries because
     * detectBean2faceInfo returns null for them.
     */
    public static List<FaceInfo> detectBeans2faceInfos(List<DetectBean> detectBeanList) {
        List<FaceInfo> faceInfoList = new ArrayList<>();
        faceInfoList.clear();
        for (DetectBean detectBean : detectBeanList) {
            FaceInfo faceInfo = detectBean2faceInfo(detectBean);
            faceInfoList.add(faceInfo);
        }
        return faceInfoList;
    }

    /**
     * Copies six fields, mapping name to userName and localImagePath/urlImagePath to the local/url
     * image path setters; user2userBean is its inverse over the same six fields.
     */
    public static User userBean2User(UserBean userBean) {
        if (userBean == null)
            return null;
        User user = new User();
        user.setId(userBean.id);
        user.setUserId(userBean.userId);
        user.setUserName(userBean.name);
        user.setImagePathLocal(userBean.localImagePath);
        user.setImagePathUrl(userBean.urlImagePath);
        user.setServerSync(userBean.serverSync);
        return user;
    }

    public static UserBean user2userBean(User user) {
        if (user == null) {
            return null;
        }
        UserBean userBean = new UserBean();
        userBean.id = user.getId();
        userBean.userId = user.getUserId();
        userBean.name = user.getUserName();
        userBean.localImagePath = user.getImagePathLocal();
        userBean.urlImagePath = user.getImagePathUrl();
        userBean.serverSync = user.isServerSync();
        return userBean;
    }

    /**
     * Returns null for a null list and otherwise keeps order and length; a null element becomes a
     * null entry because user2userBean returns null for it.
     */
    public static List<UserBean> userList2userInfoList(List<User> userList) {
        if (userList == null) {
            return null;
        }
        List<UserBean> userBeanList = new ArrayList<>();
        userBeanList.clear();
        for (User info : userList) {
            UserBean userBean = user2userBean(info);
            userBeanList.add(userBean);
        }
        return userBeanList;
    }

    /**
     * Same contract as userList2userInfoList in the other direction: a null list gives null, and
     * null elements stay null through userBean2User.
     */
    public static List<User> userInfoList2userList(List<UserBean> userBeanList) {
        if (userBeanList == null) {
            return null;
        }
        List<User> userList = new ArrayList<>();
        userList.clear();
        for (UserBean userBean : userBeanList) {
            User user = userBean2User(userBean);
            userList.add(user);
        }
        return userList;
    }
}
