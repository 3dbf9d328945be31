/*
 * Callback that TimeStatistical.save invokes with the key and its updated TimeInfo.
 */
package com.dorteto.base.module.time;

public interface TimeChangeListener {
    void onTimeChange(String key,TimeInfo timeInfo);
}
