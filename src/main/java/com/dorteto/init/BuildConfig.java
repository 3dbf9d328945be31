package com.dorteto.init;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.dorteto.init";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "abiall";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
