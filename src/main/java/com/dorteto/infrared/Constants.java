/*
 * Shared constants for the infrared module; FDScoreThreshold is a mutable static that
 * LiveSDKManager.setFDScore overwrites for every caller.
 */
package com.dorteto.infrared;

import android.os.Environment;

public class Constants {
    public static final String TAG = "FaceLockLogUtils";

    public static final String PATH = Environment.getExternalStorageDirectory().getPath();
    public static final int modelType_850nm = 0;
    public static final int modelType_940nm = 1;
    public static float FDScoreThreshold = 0.4f;
}
