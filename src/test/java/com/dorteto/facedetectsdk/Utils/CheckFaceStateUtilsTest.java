/*
 * Tests CheckFaceStateUtils.checkFace on a blank 640x480 frame with face records built through
 * InfoUtils.faceInfo2DetectBean. Light, blur and score are fixed, so each case changes only the
 * box or the yaw.
 */
package com.dorteto.facedetectsdk.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.dorteto.deblocks.jnis.FaceInfo;
import com.dorteto.facedetectsdk.bean.DetectBean;
import com.dorteto.facedetectsdk.common.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CheckFaceStateUtilsTest {

    /**
     * A sharp, well lit, frontal face record as the detector fills it.
     */
    private static DetectBean face(float x0, float y0, float x1, float y1, float yaw) {
        FaceInfo info = new FaceInfo(x0, y0, x1, y1, 0.95f);
        info.light = 120f;
        info.blur = 50f;
        info.yaw = yaw;
        return InfoUtils.faceInfo2DetectBean(info);
    }

    private static Bitmap image() {
        return Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void faceOverTheLeftEdgeIsRefusedAndImageRecycled() {
        Bitmap image = image();
        // The box starts at x = -100, past the left edge of the 640-wide frame, so the check
        // refuses it as off-centre. The refused bitmap must also come back recycled, so a caller
        // cannot reuse it after a refusal.
        assertEquals(Status.FaceRectIsNotCenterPic, CheckFaceStateUtils.checkFace(image, face(-100, 100, 200, 400, 0), false));
        assertTrue(image.isRecycled());
    }

    @Test
    public void turnedHeadIsRefusedWhereFrontalFacePasses() {
        assertEquals(Status.Ok, CheckFaceStateUtils.checkFace(image(), face(200, 100, 400, 350, 0), false));
        // This box is the one that passed above, with yaw 30 instead of 0, so the refusal can only
        // come from the head turn.
        assertEquals(Status.NotRightFace, CheckFaceStateUtils.checkFace(image(), face(200, 100, 400, 350, 30), false));
    }
}
