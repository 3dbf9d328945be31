/*
 * Adds a liveness tag whose default of 0 equals UNKNOWN, with LIVE as 1 and FAKE as 2.
 */
package com.dorteto.facedetectsdk.bean;

public class LiveBean  extends BaseLiveBean{
    public final int LIVE=1;
    public final int FAKE=2;
    public final int UNKNOWN=0;
    public int livenessTag ;//活体状态:LIVE or FAKE ，UNKNOWN
}
