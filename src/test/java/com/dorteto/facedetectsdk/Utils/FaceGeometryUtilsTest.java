/*
 * Tests FaceGeometryUtils and FaceListFilter on hand-built boxes. The cases are choosing the
 * widest face, ordering many faces by width, and mapping a face between frames of two sizes with
 * and without a mirrored second camera. The last case crops a face out of a frame. The overlap
 * test changes the static ConfigLib.rgbInfraMirror and restores it in finally, because every test
 * shares that field.
 */
package com.dorteto.facedetectsdk.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import com.dorteto.deblocks.jnis.FaceInfo;
import com.dorteto.facedetectsdk.bean.DetectBean;
import com.dorteto.facedetectsdk.bean.FaceBean;
import com.dorteto.facedetectsdk.common.ConfigLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FaceGeometryUtilsTest {

    @Test
    public void largestFaceIsTheWidestBox() {
        FaceInfo small = new FaceInfo(0, 0, 50, 50, 0.9f);
        FaceInfo large = new FaceInfo(100, 100, 300, 260, 0.6f);
        FaceInfo tall = new FaceInfo(400, 0, 430, 400, 0.9f);
        // The widths are 50, 200 and 30, so the box with the lowest score wins and the tallest box
        // loses. An empty list gives null, not an exception.
        assertSame(large, FaceGeometryUtils.getLargestFace(new ArrayList<>(Arrays.asList(small, tall, large))));
        assertNull(FaceGeometryUtils.getLargestFace(new ArrayList<FaceInfo>()));
    }

    @Test
    public void manyFacesOfTwoSizesSortLargestFirst() {
        List<FaceBean> faces = new ArrayList<>();
        for (int i = 0; i < 32; i++) {
            // 32 boxes alternate between sides 100 and 120, so half share each width, and the
            // sorted list must still start with a 120.
            int side = i % 2 == 0 ? 100 : 120;
            faces.add(new FaceBean(new DetectBean(0, 0, side, side), null, null));
        }
        assertEquals(120, FaceListFilter.filterAndSortFaces(faces).get(0).mDetectBean.getFaceWidth(), 0);
    }

    @Test
    public void faceOverlapAcrossFramesOfTwoSizes() {
        // The same face in a 640x480 frame and in a 320x240 one.
        DetectBean rgb = new DetectBean(100, 100, 200, 200);
        boolean mirror = ConfigLib.rgbInfraMirror;
        try {
            ConfigLib.rgbInfraMirror = false;
            // Scaling the 640x480 box (100,100)-(200,200) by one half gives (50,50)-(100,100), the
            // same place in the 320x240 frame, so the overlap is 1.
            assertEquals(1, FaceGeometryUtils.calculateFaceOverlap(rgb, 640, 480, new DetectBean(50, 50, 100, 100), 320, 240), 1e-6);
            // A mirrored second camera sees it on the other side.
            ConfigLib.rgbInfraMirror = true;
            // Mirrored, x maps to 320 - x, so the scaled span 50..100 becomes 220..270 and this
            // box overlaps it fully.
            assertEquals(1, FaceGeometryUtils.calculateFaceOverlap(rgb, 640, 480, new DetectBean(220, 50, 270, 100), 320, 240), 1e-6);
        } finally {
            ConfigLib.rgbInfraMirror = mirror;
        }
    }

    @Test
    public void faceCropCoveringTheWholeFrameStaysUsable() {
        Bitmap frame = Bitmap.createBitmap(new int[100 * 100], 100, 100, Bitmap.Config.ARGB_8888);
        FaceInfo face = new FaceInfo(10, 10, 90, 90, 0.9f);
        // With a zero second box and scale 1, the crop spans the whole 100-pixel frame. The
        // returned bitmap must not come back recycled.
        Bitmap crop = FaceGeometryUtils.cropFaceRegion(face, new FaceInfo(0, 0, 0, 0, 0), frame, 1);
        assertFalse(crop.isRecycled());
        assertEquals(100, crop.getWidth());
    }
}
