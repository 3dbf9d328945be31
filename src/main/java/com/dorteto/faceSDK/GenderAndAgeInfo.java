/*
 * Plain holder for one face's gender, age and blur values.
 */
package com.dorteto.faceSDK;

public class GenderAndAgeInfo {
    public float gender;
    public float age;
    public float blur;
}
