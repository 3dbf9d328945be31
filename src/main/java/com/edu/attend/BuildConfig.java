package com.edu.attend;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.edu.attend";
  public static final String BUILD_TYPE = "release";
  public static final String MODE = "face";
  public static final String PROFILE = "wxy";
  public static final int VERSION_CODE = 3;
  public static final String VERSION_NAME = "2.1";
}
