/*
 * Plain holder for a single age estimate, stored as a float.
 */
package com.dorteto.faceSDK;

public class AgeInfo {
    public float age;
}
