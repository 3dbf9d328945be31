/*
 * Keeps per-key timing data in static maps shared by the whole process. start and endAndPrint form
 * one pair: start stores a timestamp and endAndPrint consumes it to log elapsed milliseconds,
 * without touching the saved statistics. save is a separate path that folds a caller-supplied
 * start and end into a TimeInfo and then notifies the registered listeners, and the getters read
 * those entries back.
 */
package com.dorteto.base.module.time;

import android.text.TextUtils;

import com.dorteto.base.module.BaseConstants;
import com.dorteto.base.module.log.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimeStatistical {

    public static final String TAG = "TAG_TIME_STATISTICAL";

    private static Map<String,TimeInfo> statistical = new HashMap<>();

    /**
     * Pending start timestamps per key; an entry lives from start until the matching endAndPrint.
     */
    private static Map<String,Long> timeRecord = new HashMap<>();

    private static List<TimeChangeListener> listeners = new ArrayList<>();

    public static void start(String key){
        if (TextUtils.isEmpty(key)) {
            LogUtils.e("TimeStatistical start key is not allowed null");
            return;
        }
        // Calling start again before endAndPrint overwrites the earlier timestamp.
        timeRecord.put(key,System.currentTimeMillis());
    }

    public static void endAndPrint(String key){
        if (TextUtils.isEmpty(key)) {
            LogUtils.e("TimeStatistical end and print key is not allowed null > " + key);
            return;
        }
        Long start = timeRecord.get(key);
        if (start == null) {
            return;
        }
        long end = System.currentTimeMillis();
        // Removing the key means a second endAndPrint for it logs nothing until start is called
        // again.
        timeRecord.remove(key);
        if (BaseConstants.DEBUG) {
            LogUtils.d(TAG,"TimeStatistical key = " + key + " time = " + (end - start));
        }
    }

    public static void save(String key,long start,long end){
        TimeInfo timeInfo = get(key);
        // No entry yet means this is the first sample, so current, max, min and average all equal
        // the one duration, e.g. start 1000 and end 1250 give 250 for each.
        if (timeInfo == null) {
            timeInfo = new TimeInfo();
            timeInfo.setKey(key);
            timeInfo.setStart(start);
            timeInfo.setEnd(end);
            long time = end - start;
            timeInfo.setCurrent(time);
            timeInfo.setMax(time);
            timeInfo.setMin(time);
            timeInfo.setAverage(time);
            statistical.put(key,timeInfo);
            if (listeners.size() > 0) {
                for (TimeChangeListener changeListener : listeners) {
                    changeListener.onTimeChange(key,timeInfo);
                }
            }
        } else {
            timeInfo.setStart(start);
            timeInfo.setEnd(end);
            long time = end - start;
            timeInfo.setCurrent(time);
            if (timeInfo.getMax() < time) {
                timeInfo.setMax(time);
            }
            if (timeInfo.getMin() > time) {
                timeInfo.setMin(time);
            }
            // Running mean weighted by the stored count, with integer division truncating: average
            // 100 with count 1 and a new time of 201 gives (100*1+201)/2 = 150.
            timeInfo.setAverage((timeInfo.getAverage()*timeInfo.getCount() + time)/(timeInfo.getCount() + 1L));
            statistical.put(key,timeInfo);
            if (listeners.size() > 0) {
                // Listeners run synchronously on the caller's thread, in registration order, after
                // the entry is stored.
                for (TimeChangeListener changeListener : listeners) {
                    changeListener.onTimeChange(key,timeInfo);
                }
            }
        }
    }

    public static TimeInfo get(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        return statistical.get(key);
    }

    public static long getMax(String key){
        TimeInfo timeInfo = get(key);
        // -1 marks that no entry exists for the key, including an empty or null key; the other
        // getters return the same value.
        if (timeInfo == null) {
            return -1;
        }
        return timeInfo.getMax();
    }

    public static long getMin(String key){
        TimeInfo timeInfo = get(key);
        if (timeInfo == null) {
            return -1;
        }
        return timeInfo.getMin();
    }

    public static long getAverage(String key){
        TimeInfo timeInfo = get(key);
        if (timeInfo == null) {
            return -1;
        }
        return timeInfo.getAverage();
    }

    public static long getCurrent(String key){
        TimeInfo timeInfo = get(key);
        if (timeInfo == null) {
            return -1;
        }
        return timeInfo.getCurrent();
    }

    public static void registerTimeChangeListener(TimeChangeListener listener){
        // Duplicates are not checked, so a listener added twice is notified twice per save.
        listeners.add(listener);
    }

    public static void unRegisterTimeChangeListener(TimeChangeListener listener){
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

}
