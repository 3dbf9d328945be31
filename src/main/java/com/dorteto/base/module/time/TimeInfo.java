/*
 * Mutable record of one timed key: start and end marks, the latest duration, and running max, min
 * and average. Only current, max, min, average and count can be read back; key, start and end are
 * write-only here.
 */
package com.dorteto.base.module.time;

/**
 * Timing of one key kept by TimeStatistical. count is the number of samples in average: each
 * setAverage adds one, so TimeStatistical.save reads the count before the new sample is in.
 */
public class TimeInfo {

    private String key;
    private long start;
    private long end;
    private long current;
    private long max;
    private long min;
    private long average;
    private long count;

    public void setKey(String key) {
        this.key = key;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public long getCurrent() {
        return current;
    }

    public void setCurrent(long current) {
        this.current = current;
    }

    public long getMax() {
        return max;
    }

    public void setMax(long max) {
        this.max = max;
    }

    public long getMin() {
        return min;
    }

    public void setMin(long min) {
        this.min = min;
    }

    public long getAverage() {
        return average;
    }

    public void setAverage(long average) {
        this.average = average;
        // count rises on every call, even when the same average is set twice, so it counts calls
        // rather than distinct values.
        count++;
    }

    public long getCount() {
        return count;
    }
}
