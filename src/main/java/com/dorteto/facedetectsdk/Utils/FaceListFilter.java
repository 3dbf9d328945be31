/*
 * Orders detected faces by box area, largest first, drops faces whose shorter side is under
 * ConfigLib.minRecognizeRect, and keeps at most ConfigLib.maxShowDetectNum of the largest. The
 * caller's list is changed in place and returned.
 */
package com.dorteto.facedetectsdk.Utils;

import com.dorteto.base.module.log.LogUtils;
import com.dorteto.facedetectsdk.bean.FaceBean;
import com.dorteto.facedetectsdk.common.ConfigLib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FaceListFilter {
    public static List<FaceBean> filterAndSortFaces(List<FaceBean> facesList) {
        //人脸按从大到小排序
        Collections.sort(facesList, new Comparator<FaceBean>() {
            @Override
            public int compare(FaceBean lhs, FaceBean rhs) {
                float size1 = (lhs.mDetectBean.x1 - lhs.mDetectBean.x0) * (lhs.mDetectBean.y1 - lhs.mDetectBean.y0);
                float size2 = (rhs.mDetectBean.x1 - rhs.mDetectBean.x0) * (rhs.mDetectBean.y1 - rhs.mDetectBean.y0);
                return Float.compare(size2, size1);
            }
        });

        // Iterating over this copy lets the loop remove entries from facesList without a
        // ConcurrentModificationException.
        List<FaceBean> temList = new ArrayList<>();
        temList.clear();
        temList.addAll(facesList);

        //移除小于阈值的人脸
        for (FaceBean data : temList) {
            float minFaceSide = Math.min(data.mDetectBean.getFaceWidth(), data.mDetectBean.getFaceHeight());
            if (ConfigLib.minRecognizeRect > minFaceSide) {
                LogUtils.w("SortFaceUtils remove minRecognizeRect face = " + minFaceSide + " / Threshold = " + ConfigLib.minRecognizeRect);
                facesList.remove(data);
            }
        }
        //这个必须放在从大到小的排序后再去除多余的人脸
        if (facesList.size() > ConfigLib.maxShowDetectNum) {
            // Because the list is already sorted, clearing the tail keeps the largest faces: with
            // a limit of 2 and five faces, indexes 2 to 4 are removed.
            facesList.subList(ConfigLib.maxShowDetectNum,facesList.size()).clear();
        }
        return facesList;
    }
}
