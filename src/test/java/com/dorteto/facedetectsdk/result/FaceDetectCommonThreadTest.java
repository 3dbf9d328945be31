/*
 * Tests FaceDetectCommonThread, whose synchronous detectFaceNv21 hands a frame to a worker thread
 * and waits on waitLock for the answer. The cases are a plain answer, a call that gives up while
 * the worker is still busy, and ending the worker with stopWorker. The middle case overrides the
 * package-private runDetectNv21 and isTimedOut to hold the worker on the first frame and to make
 * every wait count as expired. It then checks that the first frame's late result reaches no caller
 * but its own.
 */
package com.dorteto.facedetectsdk.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.dorteto.deblocks.common.ErrorCode;
import com.dorteto.deblocks.jnis.FaceInfo;
import com.dorteto.facedetectsdk.common.FlagHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class FaceDetectCommonThreadTest {

    @Test
    public void syncCallReturnsTheWorkersResult() {
        FaceDetectCommonThread thread = new FaceDetectCommonThread();
        try {
            // A frame without data is answered by the worker without reaching the engine.
            DetectResult result = thread.detectFaceNv21(null, 640, 480);
            // A null frame is answered with DATA_IS_NULL and an empty face list.
            assertEquals(ErrorCode.DATA_IS_NULL.getErrorCode(), result.errorCode);
            assertEquals(0, result.faces.size());
        } finally {
            thread.stopWorker();
        }
    }

    @Test
    public void aLateResultOfATimedOutCallDoesNotAnswerTheNextCall() throws Exception {
        final CountDownLatch started = new CountDownLatch(1), release = new CountDownLatch(1);
        final FaceDetectCommonThread thread = new FaceDetectCommonThread() {
            @Override
            int runDetectNv21(DetectTask task, ArrayList<FaceInfo> faceInfo) {
                try {
                    // The null frame is the second call; it runs the real detection after a 300 ms
                    // delay, so it finishes after the first frame is released.
                    if (task.data == null) {
                        // The second frame takes its time too.
                        Thread.sleep(300);
                        return super.runDetectNv21(task, faceInfo);
                    }
                    // The first frame takes the engine longer than the 6 s a sync call waits.
                    started.countDown();
                    release.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return ErrorCode.SUCC.getErrorCode();
            }

            @Override
            boolean isTimedOut() {
                // Every wait counts as expired, so the first caller ends with DEAL_EXCEPTION while
                // the worker still holds its frame.
                return true;
            }
        };
        final DetectResult[] results = new DetectResult[2];
        Thread first = new Thread(() -> results[0] = thread.detectFaceNv21(new byte[1], 1, 1));
        Thread second = new Thread(() -> results[1] = thread.detectFaceNv21(null, 640, 480));
        try {
            first.start();
            started.await();
            // waitLock is replaced for each call; keeping the first one lets the loop below see
            // when the second call has installed its own.
            FlagHolder firstLock = thread.waitLock;
            second.start();
            first.join(5000);
            // The second call waits to queue its frame behind the first one's.
            for (int i = 0; i < 500 && (thread.waitLock == firstLock || second.getState() != Thread.State.BLOCKED); i++) {
                Thread.sleep(10);
            }
            // Releasing the first frame now produces a late SUCC result; the second call must
            // still receive its own DATA_IS_NULL.
            release.countDown();
            second.join(5000);
            assertEquals(ErrorCode.DEAL_EXCEPTION.getErrorCode(), results[0].errorCode);
            assertEquals(ErrorCode.DATA_IS_NULL.getErrorCode(), results[1].errorCode);
        } finally {
            // Repeated in finally so a failed assertion cannot leave the worker parked on the
            // latch.
            release.countDown();
            thread.stopWorker();
        }
    }

    @Test
    public void stopWorkerEndsTheWorkerThread() throws Exception {
        FaceDetectCommonThread thread = new FaceDetectCommonThread();
        Field field = FaceDetectCommonThread.class.getDeclaredField("workerThread");
        field.setAccessible(true);
        Thread worker = (Thread) field.get(thread);
        thread.stopWorker();
        worker.join(5000);
        assertFalse(worker.isAlive());
    }
}
