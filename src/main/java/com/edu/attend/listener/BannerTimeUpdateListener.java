package com.edu.attend.listener;

/**
 * Banner时间变化回调监听
 */
public interface BannerTimeUpdateListener {
    /**
     * Banner时间变化回调
     */
    void onBannerTimeUpdateChanged();
}
