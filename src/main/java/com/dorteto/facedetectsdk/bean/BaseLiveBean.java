/*
 * Plain holder for three liveness scores and counts of fake and live results.
 */
package com.dorteto.facedetectsdk.bean;

public class BaseLiveBean {
    public float livenessScore;
    public float livenessScore1;
    public float livenessScore2;
    public int fakeCount;
    public int liveCount;
}
