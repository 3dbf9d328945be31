/*
 * Starts each detection worker (the recognizer, the infrared liveness manager and the NV21
 * converter) and waits until it sleeps on its own Thread monitor. It then sets up one pass, wakes
 * the worker and asks it to stop, all inside one synchronized block, so the stop is already set
 * when the pass begins. A worker passes only if it ends within 5 s and nothing was thrown.
 */
package com.dorteto.facedetectsdk.detection;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** The face SDK's worker threads, woken for a pass and stopped as FaceInitManager does. */
@RunWith(RobolectricTestRunner.class)
public class DetectionWorkersTest {

    /**
     * Wakes the waiting worker for one pass and stops it before the pass runs; returns what
     * ended the worker, or null when it ended by the stop alone.
     */
    private static Throwable stopDuringAPass(Thread worker, Runnable pass, Runnable stop) throws Exception {
        final Throwable[] thrown = new Throwable[1];
        // Records any exception that ends the worker. An array is used because the lambda can only
        // assign through an effectively final reference.
        worker.setUncaughtExceptionHandler((t, e) -> thrown[0] = e);
        // Polls until the worker is waiting, so the notify below cannot fire before the worker
        // reaches wait() and be lost.
        while (worker.getState() != Thread.State.WAITING) {
            Thread.sleep(10);
        }
        // Holding the worker's monitor keeps it from resuming until both the pass setup and the
        // stop request have run.
        synchronized (worker) {
            pass.run();
            worker.notify();
            stop.run();
        }
        worker.join(5000);
        assertFalse(worker.isAlive());
        return thrown[0];
    }

    @Test
    public void workersStoppedDuringAPassEndWithoutAnException() throws Exception {
        final FaceRecognizer recognizer = FaceRecognizer.getInstance();
        // A pass over no faces: earlier tests may have left faces of an SDK since released.
        recognizer.getFaceList().clear();
        recognizer.startRecognizeThread();
        assertNull(stopDuringAPass(recognizer.getRecognizeThread(),
                () -> recognizer.setEnabled(true), recognizer::stopRecognizeThread));

        final InfraredLivenessManager infrared = InfraredLivenessManager.getInstance();
        infrared.start();
        assertNull(stopDuringAPass(infrared.getThread(), () -> infrared.setReady(true), infrared::stop));

        Nv21ToBitmapManager converter = Nv21ToBitmapManager.getInstance();
        converter.start();
        Field thread = Nv21ToBitmapManager.class.getDeclaredField("thread");
        thread.setAccessible(true);
        // Nothing is set before the wake for the converter; its thread is reached through the
        // private field.
        assertNull(stopDuringAPass((Thread) thread.get(converter), () -> { }, converter::stop));
    }
}
