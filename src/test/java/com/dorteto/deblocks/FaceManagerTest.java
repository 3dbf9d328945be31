package com.dorteto.deblocks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.dorteto.deblocks.common.ErrorCode;
import com.dorteto.deblocks.jnis.FaceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class FaceManagerTest {

    @Test
    public void initAfterTheBareInitStillEndsInTheLicenceRefusal() {
        FaceManager.init();
        assertEquals(ErrorCode.LICENSE_INVALID_OR_TIMEOUT.getErrorCode(),
                FaceManager.init(RuntimeEnvironment.getApplication()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aMissingImageFileGivesNoBitmap() {
        assertNull(FaceManager.init().PathToBitmap(Bitmap.Config.ARGB_8888, "/no/such/face.jpg"));
    }

    @Test
    public void livenessBeforeTheEngineInitGivesTheErrorValues() {
        FaceEngine engine = new FaceEngine();
        FaceInfo face = new FaceInfo(10, 10, 50, 50, 0.9f);
        byte[] nv21 = new byte[64 * 64 * 3 / 2];
        assertArrayEquals(new float[3], engine.tanLivenessScoreByNv21(face, nv21, 64, 64, 0, false), 0f);
        assertEquals(0f, engine.getLivenessScoreByNv21(face, nv21, 64, 64, 0, false, 0.5f, 0.5f, 0.5f, false), 0f);
        assertEquals(-1, engine.mulLivenessStateByNv21(face, 64, 64, 0, nv21, 3, 2));
        assertArrayEquals(new float[3], FaceManager.init().tanLivenessScoreByNv21(face, nv21, 64, 64, 0, false), 0f);
    }
}
