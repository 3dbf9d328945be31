/*
 * Extends the generic request lifecycle callbacks with one success callback per synced data kind,
 * each handed the new class, banner, face or card list, or the OBS configuration.
 */
package com.edu.attend.listener;

import com.edu.attend.domain.Banner;
import com.edu.attend.domain.CardInfo;
import com.edu.attend.domain.ClassInfo;
import com.edu.attend.domain.FaceInfo;
import com.edu.attend.obs.ObsConfig;

import java.util.List;

public interface ConfigUpdateListener extends DataRequestListener {
    void onClassUpdateSuccess(List<ClassInfo> classInfos);

    void onBannerUpdateSuccess(List<Banner> banners);

    void onFaceUpdateSuccess(List<FaceInfo> faceInfos);

    void onCardUpdateSuccess(List<CardInfo> cardInfos);

    void onObsUpdateSuccess(ObsConfig obsConfig);
}
