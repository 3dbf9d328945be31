package com.dorteto.faceSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import com.dorteto.facedetectsdk.common.ConfigLib;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SDKManagerTest {

    private static final int W = 320, H = 240;
    private static final int SKIN = 0xFFC8A082, EYE = 0xFF202020;

    /**
     * A white frame with a skin-coloured face at 100,40-220,200 and two dark eyes, as NV21
     * (full-range BT.601).
     */
    private static byte[] frame(boolean face) {
        byte[] d = new byte[W * H * 3 / 2];
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                int c = Color.WHITE;
                if (face && x >= 100 && x < 220 && y >= 40 && y < 200) {
                    c = (y >= 80 && y < 100 && (x >= 124 && x < 144 || x >= 176 && x < 196)) ? EYE : SKIN;
                }
                int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
                d[y * W + x] = (byte) Math.round(0.299 * r + 0.587 * g + 0.114 * b);
                if (x % 2 == 0 && y % 2 == 0) {
                    d[W * H + y / 2 * W + x] = (byte) Math.round(0.5 * r - 0.418688 * g - 0.081312 * b + 128);
                    d[W * H + y / 2 * W + x + 1] = (byte) Math.round(-0.168736 * r - 0.331264 * g + 0.5 * b + 128);
                }
            }
        }
        return d;
    }

    private static void assertColour(int expected, int actual) {
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) <= 2
                && Math.abs(Color.green(expected) - Color.green(actual)) <= 2
                && Math.abs(Color.blue(expected) - Color.blue(actual)) <= 2);
    }

    @Before
    public void init() {
        assertEquals(ResultMessage.CodeMessage_0, SDKManager.getInstance().init(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void detectsTheDrawnFaceAndNoneOnABlankFrame() {
        FaceInfo[] faces = SDKManager.getInstance().detectFace(frame(true), null, 0, 1f, W, H);
        assertEquals(1, faces.length);
        assertEquals(new Rect(100, 40, 220, 200), faces[0].rect);
        assertTrue(faces[0].score > ConfigLib.FDScoreThreshold);
        for (int i = 0; i < 5; i++) {
            assertTrue(faces[0].rect.contains(faces[0].Landmark[i].x, faces[0].Landmark[i].y));
        }
        assertNull(SDKManager.getInstance().detectFace(frame(false), null, 0, 1f, W, H));
    }

    @Test
    public void nv21ToBitmapGivesTheDrawnColoursBack() {
        // The SDK's callers pass the frame's height before its width.
        Bitmap bitmap = SDKManager.getInstance().Nv21ToBitmap(Bitmap.Config.ARGB_8888, H, W, 0, frame(true));
        assertEquals(W, bitmap.getWidth());
        assertColour(Color.WHITE, bitmap.getPixel(10, 10));
        assertColour(SKIN, bitmap.getPixel(160, 150));
        assertColour(EYE, bitmap.getPixel(130, 90));
        // Turned a quarter clockwise, the left eye's pixel 130,90 lands at H - 1 - 90, 130.
        Bitmap turned = SDKManager.getInstance().Nv21ToBitmap(Bitmap.Config.ARGB_8888, H, W, 90, frame(true));
        assertEquals(H, turned.getWidth());
        assertColour(EYE, turned.getPixel(H - 1 - 90, 130));
    }
}
