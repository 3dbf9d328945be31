package com.dorteto.facedetectsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Environment;

import com.dorteto.facedetectsdk.common.Status;
import com.dorteto.facedetectsdk.listener.InitSDKCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FaceDetectManagerTest {

    @Test
    public void initEndsInTheLicenceRefusal() {
        // The licence client keeps its files on the SD card, as on the device.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final Status[] failed = new Status[1];
        FaceDetectManager.init(RuntimeEnvironment.getApplication(), new InitSDKCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailed(Status status, String msg) {
                failed[0] = status;
            }
        });
        // Unlicensed, and the hardware whitelist knows no device: init stops before the engine.
        assertEquals(Status.LicenseInvalidOrTimeout, failed[0]);
        assertFalse(FaceDetectManager.isLicensed(RuntimeEnvironment.getApplication()));
    }
}
