/*
 * Checks both ends of the debug-picture path. The first test shows that
 * DebugSaveQueue.enqueueBitmap needs the saveQueue monitor that the worker holds. The second shows
 * that BitmapToFileUtils writes a 24-bit BMP and returns false when the write fails. The first
 * test reaches the private worker thread by reflection and ends it by replacing that field,
 * because the worker loops only while the field's thread is alive.
 */
package com.dorteto.facedetectsdk.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/** The debug pictures: the queue the camera thread fills and the BMP files its worker writes. */
@RunWith(RobolectricTestRunner.class)
public class DebugSaveQueueTest {

    @Test
    public void aFrameQueuedWhileTheWorkerTakesTheHeadWaitsForIt() throws Exception {
        final DebugSaveQueue queue = new DebugSaveQueue();
        Field saveThread = DebugSaveQueue.class.getDeclaredField("saveThread");
        saveThread.setAccessible(true);
        // Kept so the finally block can still wait for the real worker after the field has been
        // replaced.
        Thread worker = (Thread) saveThread.get(queue);
        Thread camera = new Thread(() -> queue.enqueueBitmap(null, "frame"));
        try {
            // Held as the worker holds it while it writes and removes the head.
            synchronized (queue.saveQueue) {
                camera.start();
                camera.join(500);
                // After 500 ms the camera thread is still blocked and nothing has been queued, so
                // enqueueBitmap waits for the same lock.
                assertTrue(camera.isAlive());
                assertEquals(0, queue.saveQueue.size());
            }
            // Leaving the synchronized block lets the camera thread take the lock, enqueue and
            // finish.
            camera.join(5000);
        } finally {
            // The worker loops while saveThread is alive; a thread never started ends it.
            saveThread.set(queue, new Thread());
            worker.join(5000);
        }
    }

    @Test
    public void aBitmapIsSavedAsABmpFileAndAFailedWriteIsReported() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(new int[]{Color.RED, Color.GREEN, Color.BLUE, Color.WHITE}, 2, 2,
                Bitmap.Config.ARGB_8888);
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File file = new File(dir, "face.bmp");
        assertTrue(BitmapToFileUtils.saveBitMapToFile(bitmap, file.getPath()));
        byte[] bmp = Files.readAllBytes(file.toPath());
        // A 54-byte header, then rows of 2 pixels padded to 8 bytes, bottom row (blue, white) first,
        // each pixel as blue, green, red.
        assertEquals(54 + 2 * 8, bmp.length);
        assertEquals("BM", new String(bmp, 0, 2, "US-ASCII"));
        // Byte 2 is the low byte of the file size, 54 + 16 = 70, which fits in one signed byte.
        // Byte 18 is the width's low byte and byte 28 is the bits per pixel.
        assertEquals(54 + 2 * 8, bmp[2]);
        assertEquals(2, bmp[18]);
        assertEquals(24, bmp[28]);
        // The bottom row starts with blue, so its first byte (blue) is 0xff and its third (red) is
        // 0. The top row starts at 54 + 8 with red, whose third byte is 0xff.
        assertEquals((byte) 0xff, bmp[54]);
        assertEquals(0, bmp[54 + 2]);
        assertEquals((byte) 0xff, bmp[54 + 8 + 2]);

        // The subdirectory does not exist, and the call must report that by returning false, not
        // by throwing.
        assertFalse(BitmapToFileUtils.saveBitMapToFile(bitmap, new File(dir, "missing/face.bmp").getPath()));
    }
}
