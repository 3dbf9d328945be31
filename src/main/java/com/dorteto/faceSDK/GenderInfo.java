/*
 * Plain holder for a single gender value, stored as a float.
 */
package com.dorteto.faceSDK;

public class GenderInfo {
    public float gender;
}
