package com.dorteto.deblocks.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DortetoUtilsTest {

    @Test
    public void savesABmpWhoseRowsArePaddedToFourBytes() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Bitmap bmp = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        bmp.setPixel(0, 0, Color.RED);
        bmp.setPixel(0, 1, Color.BLUE);
        assertTrue(DortetoUtils.saveBmp2File(bmp, "rows"));
        File[] saved = new File(DortetoUtils.PicPATH).listFiles((dir, name) -> name.startsWith("rows_3_2_"));
        byte[] file = Files.readAllBytes(saved[0].toPath());
        // A 54-byte header, then the rows bottom-up in BGR, each 9 bytes padded to 12.
        assertEquals(54 + 2 * 12, file.length);
        assertEquals((byte) 0xFF, file[54]);
        assertEquals((byte) 0xFF, file[54 + 12 + 2]);
    }

    @Test
    public void saveWithoutMountedStorageFails() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertFalse(DortetoUtils.saveBmp2File(Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888), "rows"));
    }
}
