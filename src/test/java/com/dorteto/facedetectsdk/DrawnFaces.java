package com.dorteto.facedetectsdk;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Test images: a 320x240 white picture with a face at 100,40-220,200 drawn as a pattern of
 * greys, as a Bitmap, an NV21 frame or a JPEG file. Each pattern is another person to the
 * stand-in engine; FLAT has no texture.
 */
public final class DrawnFaces {

    public static final int W = 320, H = 240;
    public static final int STRIPES = 0, BANDS = 1, CHECKS = 2, FLAT = 3, NONE = 4;

    public static Bitmap bitmap(int pattern) {
        int[] px = new int[W * H];
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                int c = 255;
                if (pattern != NONE && x >= 100 && x < 220 && y >= 40 && y < 200) {
                    int col = (x - 100) / 30, row = (y - 40) / 40;
                    boolean dark = pattern == STRIPES ? col % 2 == 0 : pattern == BANDS ? row % 2 == 0
                            : pattern == CHECKS ? (col + row) % 2 == 0 : false;
                    c = dark ? 60 : pattern == FLAT ? 150 : 190;
                }
                px[y * W + x] = Color.rgb(c, c, c);
            }
        }
        return Bitmap.createBitmap(px, W, H, Bitmap.Config.ARGB_8888);
    }

    /** The picture as an NV21 frame (full-range BT.601, as the camera gives). */
    public static byte[] nv21(int pattern) {
        Bitmap b = bitmap(pattern);
        byte[] d = new byte[W * H * 3 / 2];
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                int c = b.getPixel(x, y), r = Color.red(c), g = Color.green(c), bl = Color.blue(c);
                d[y * W + x] = (byte) Math.round(0.299 * r + 0.587 * g + 0.114 * bl);
                if (x % 2 == 0 && y % 2 == 0) {
                    d[W * H + y / 2 * W + x] = (byte) Math.round(0.5 * r - 0.418688 * g - 0.081312 * bl + 128);
                    d[W * H + y / 2 * W + x + 1] = (byte) Math.round(-0.168736 * r - 0.331264 * g + 0.5 * bl + 128);
                }
            }
        }
        return d;
    }

    public static File file(int pattern, File dir) throws Exception {
        File f = new File(dir, "face" + pattern + ".jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            bitmap(pattern).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return f;
    }

    private DrawnFaces() {
    }
}
