package com.dorteto.base.camera;

import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AndroidCameraTest {

    @Test
    public void pauseRightAfterResumeLeavesNoCameraOpen() {
        AndroidCamera camera = new AndroidCamera(new CameraConfig.Builder().setPreviewSize(640, 480).build());
        camera.onResume();
        camera.onPause();
        assertNull(ReflectionHelpers.getField(camera, "mCamera"));
    }
}
