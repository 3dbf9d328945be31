/*
 * Mutable holder for a liveness result: an integer liveness value and up to three float scores. It
 * is passed alongside image data to the NativeClass liveness calls, such as generalLiveRgb and
 * generalLiveNv21.
 */
package com.dorteto.deblocks.jnis;

public class BaseInfo{
    private int liveness;
    private float liveScore;

    public BaseInfo() {
    }

    /**
     * Package-private constructor that sets only the first score, leaving liveScore2 and
     * liveScore3 at 0.
     */
    BaseInfo(int liveness, float liveScore) {
        this.liveness = liveness;
        this.liveScore = liveScore;
    }

    public int getLiveness() {
        return liveness;
    }

    public void setLiveness(int liveness) {
        this.liveness = liveness;
    }

    public float getLiveScore() {
        return liveScore;
    }

    public float getLiveScore2() {
        return liveScore2;
    }

    public float getLiveScore3() {
        return liveScore3;
    }

    private float liveScore2;
    private float liveScore3;

    public void setLiveScore(float liveScore) {
        this.liveScore = liveScore;
    }

    public void setLiveScore2(float liveScore2) {
        this.liveScore2 = liveScore2;
    }

    public void setLiveScore3(float liveScore3) {
        this.liveScore3 = liveScore3;
    }
}
