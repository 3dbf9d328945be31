package com.dorteto.facedetectsdk.result;

import static org.junit.Assert.assertEquals;

import com.dorteto.deblocks.common.ErrorCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FaceDetectCommonThreadTest {

    @Test
    public void syncCallReturnsTheWorkersResult() {
        FaceDetectCommonThread thread = new FaceDetectCommonThread();
        try {
            // A frame without data is answered by the worker without reaching the engine.
            DetectResult result = thread.detectFaceNv21(null, 640, 480);
            assertEquals(ErrorCode.DATA_IS_NULL.getErrorCode(), result.errorCode);
            assertEquals(0, result.faces.size());
        } finally {
            thread.stopWorker();
        }
    }
}
