/*
 * Round-trips records through InfoUtils. A UserBean goes to a database User and back, and the face
 * SDK's and the infrared SDK's face records go into the shared FaceInfo and DetectBean and back.
 * Both face cases use the same five points, so every conversion must produce the flattened
 * LANDMARKS list.
 */
package com.dorteto.facedetectsdk.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.graphics.Rect;

import com.dorteto.deblocks.jnis.FaceInfo;
import com.dorteto.facedetectsdk.bean.DetectBean;
import com.dorteto.facedetectsdk.bean.UserBean;
import com.dorteto.module.attdb.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class InfoUtilsTest {

    private static final Point[] POINTS = {new Point(30, 50), new Point(70, 50), new Point(50, 70), new Point(35, 90), new Point(65, 90)};
    /**
     * POINTS flattened as x0, y0, x1, y1 and so on in point order, boxed as Float so the list
     * compares equal to a FaceInfo's landmarks.
     */
    private static final Float[] LANDMARKS = {30f, 50f, 70f, 50f, 50f, 70f, 35f, 90f, 65f, 90f};

    @Test
    public void userBeanToUserAndBack() {
        UserBean bean = new UserBean();
        bean.id = 7;
        bean.userId = "u7";
        bean.name = "alice";
        bean.localImagePath = "/pic/u7.jpg";
        bean.urlImagePath = "http://127.0.0.1/u7.jpg";
        bean.serverSync = true;

        User user = InfoUtils.userBean2User(bean);
        assertEquals("alice", user.getUserName());
        assertEquals("http://127.0.0.1/u7.jpg", user.getImagePathUrl());

        // Conversion back goes through the list form; a user with no stored features yields an
        // empty features list, not null.
        UserBean back = InfoUtils.userList2userInfoList(Collections.singletonList(user)).get(0);
        assertEquals(7, back.id);
        assertEquals("u7", back.userId);
        assertEquals("alice", back.name);
        assertEquals("/pic/u7.jpg", back.localImagePath);
        assertTrue(back.serverSync);
        assertEquals(0, back.features.size());
    }

    @Test
    public void faceRecordsKeepBoxLandmarksMaskAndTracking() {
        com.dorteto.faceSDK.FaceInfo sdkFace = new com.dorteto.faceSDK.FaceInfo();
        sdkFace.rect = new Rect(10, 20, 110, 140);
        sdkFace.Landmark = POINTS;
        sdkFace.score = 0.9f;
        sdkFace.mask = 1;
        sdkFace.trackStatus = 1;
        sdkFace.yaw = 12f;

        FaceInfo face = InfoUtils.faceInfo2FaceInfo(sdkFace);
        // The rect spans x 10..110, so the width is 100.
        assertEquals(100f, face.getFaceWidth(), 0f);
        assertEquals(Arrays.asList(LANDMARKS), face.landmarks);

        DetectBean bean = InfoUtils.faceInfo2DetectBean(face);
        // mask 1 on the SDK record becomes coverStatus 0, and trackStatus 1 becomes trackFD true.
        // Converting back must restore mask 1 and track 1.
        assertEquals(0f, bean.coverStatus, 0f);
        assertTrue(bean.trackFD);
        assertEquals(12f, bean.yaw, 0f);

        FaceInfo back = InfoUtils.detectBean2faceInfo(bean);
        assertEquals(1, back.mask);
        assertEquals(1, back.track);
        // y1 comes from the rect's bottom edge, 140.
        assertEquals(140f, back.y1, 0f);
        assertEquals(face.landmarks, back.landmarks);

        com.dorteto.infrared.FaceInfo irFace = new com.dorteto.infrared.FaceInfo();
        irFace.rect = new Rect(10, 20, 110, 140);
        irFace.point = POINTS;
        // The infrared record holds its landmarks in point instead of Landmark, yet it must
        // flatten to the same list.
        assertEquals(Arrays.asList(LANDMARKS), InfoUtils.faceInfo2DetectBean(irFace).landmarks);
    }
}
