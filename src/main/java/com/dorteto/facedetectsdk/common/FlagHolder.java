/*
 * Wraps a mutable boolean so several places can share one flag.
 */
package com.dorteto.facedetectsdk.common;

public class FlagHolder {
    public boolean flag;

    public FlagHolder(boolean flag) {
        this.flag = flag;
    }
}
