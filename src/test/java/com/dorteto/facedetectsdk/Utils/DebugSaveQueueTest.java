package com.dorteto.facedetectsdk.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** The debug pictures: the queue the camera thread fills and the BMP files its worker writes. */
@RunWith(RobolectricTestRunner.class)
public class DebugSaveQueueTest {

    @Test
    public void aFrameQueuedWhileTheWorkerTakesTheHeadWaitsForIt() throws Exception {
        final DebugSaveQueue queue = new DebugSaveQueue();
        Field saveThread = DebugSaveQueue.class.getDeclaredField("saveThread");
        saveThread.setAccessible(true);
        Thread worker = (Thread) saveThread.get(queue);
        Thread camera = new Thread(() -> queue.enqueueBitmap(null, "frame"));
        try {
            // Held as the worker holds it while it writes and removes the head.
            synchronized (queue.saveQueue) {
                camera.start();
                camera.join(500);
                assertTrue(camera.isAlive());
                assertEquals(0, queue.saveQueue.size());
            }
            camera.join(5000);
        } finally {
            // The worker loops while saveThread is alive; a thread never started ends it.
            saveThread.set(queue, new Thread());
            worker.join(5000);
        }
    }
}
