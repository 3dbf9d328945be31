package com.edu.attend.listener;

/**
 * 时间变化回调监听
 */
public interface TimeUpdateListener {
    /**
     * 时间变化回调
     */
    void onTimeUpdateChanged();
}
