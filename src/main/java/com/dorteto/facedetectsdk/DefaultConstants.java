/*
 * Shared boxed Integer and Boolean constants; DISABLED, OFF and INACTIVE chain back to FALSE_FLAG,
 * and ACTIVE chains to ENABLED, so each alias holds the same object.
 */
package com.dorteto.facedetectsdk;

public final class DefaultConstants {

    public static final Integer ZERO = 0;
    public static final Boolean FALSE_FLAG = false;
    public static final Boolean DISABLED = FALSE_FLAG;
    public static final Boolean ENABLED = true;
    public static final Boolean OFF = DISABLED;
    public static final Integer MAX_COUNT = 1000000;
    public static final Boolean INACTIVE = OFF;
    public static final Boolean ACTIVE = ENABLED;
}
