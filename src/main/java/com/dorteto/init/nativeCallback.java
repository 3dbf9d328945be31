/*
 * Single-method callback that InitUtils.init2 runs through the static nativeCB field.
 */
package com.dorteto.init;

public interface nativeCallback {
    public void nativeInitCB();
}
