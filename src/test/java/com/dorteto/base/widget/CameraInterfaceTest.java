package com.dorteto.base.widget;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraInterfaceTest {

    private int failures;

    @Test
    public void previewStartsAgainAfterASetupThatFailedEveryAttempt() {
        CameraInterface camera = CameraInterface.getInstance();
        camera.setCameraStateCallBack(new CameraInterface.CameraStateCallBack() {
            @Override
            public void cameraHasParameters() {
                if (failures-- > 0) throw new IllegalStateException("parameters refused");
            }

            @Override
            public void cameraHasOpened() {
            }

            @Override
            public void cameraHasPreview(byte[] bytes, android.hardware.Camera c) {
            }
        });
        camera.setPreViewSize(640, 480);
        failures = 4;
        camera.doOpenCamera(0, 0);
        camera.doStartPreview(null);
        camera.doStopCamera();

        camera.doOpenCamera(0, 0);
        camera.doStartPreview(null);
        assertTrue(shadowOf(camera.mCamera).isPreviewing());
        camera.doStopCamera();
    }
}
