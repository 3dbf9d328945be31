/*
 * Keeps at most one initialized FaceFeatureTool per user type in a shared static map, creating it
 * lazily on first request. A new tool gets a feature length chosen by whether the name carries the
 * mask-feature prefix, a capacity of MAX_DB, and storage on the SD card under the attendance
 * feature path. A tool whose initialization fails is not cached and null is returned, so the next
 * call tries again.
 */
package com.dorteto.facedetectsdk.common;

import android.text.TextUtils;

import com.dorteto.base.module.log.LogUtils;
import com.dorteto.face_tool.FaceFeatureTool;

import java.util.HashMap;
import java.util.Map;

public class FeatureToolCache {
    public static Map<String, FaceFeatureTool> toolMap = new HashMap<>();
    public static FaceFeatureTool getOrCreateTool(String userType){
        FaceFeatureTool tool = toolMap.get(userType);
        if(tool == null){
            tool = new FaceFeatureTool();
            boolean maskFeature = Constants.isMaskFeature(userType);
            int featureLen = maskFeature ? Constants.MASK_FEATURE_LENGTH : Constants.FEATURE_LENGTH;
            tool.setFeatureParam(featureLen,64, Constants.MAX_DB);
            tool.setDataBaseInSdcard(true);
            int initCode = tool.init(Constants.PATH_DORTETO_ATT_FEATURE, userType);
            // A -7 init code triggers one retry with capacity lowered to 300000; any other nonzero
            // code fails immediately.
            if(initCode == -7){
                LogUtils.e("FaceDetectManager", "init feature maxFeatureNum 1000000 failed, retry init maxFeatureNum 300000");
                tool.setFeatureParam(featureLen,64, 300000);
                initCode = tool.init(Constants.PATH_DORTETO_ATT_FEATURE, userType);
            }
            if (initCode != 0) {
                LogUtils.e("FaceDetectManager", "init feature fail : name = " + userType + " code = " + initCode);
                return null;
            }
            toolMap.put(userType, tool);
        }
        return tool;
    }
    /**
     * 判断当前用户组是否有存储人脸数据
     */
    public static boolean hasDatabase(String userType){
        // Side effect: this creates and caches the tool if it does not exist yet.
        FaceFeatureTool tool = getOrCreateTool(userType);
        return tool!=null && !TextUtils.isEmpty(tool.getDatabasePath());
    }
}
