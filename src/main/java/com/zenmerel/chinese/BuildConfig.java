package com.zenmerel.chinese;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.zenmerel.chinese";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "GooglePlay";
  public static final int VERSION_CODE = 100705000;
  public static final String VERSION_NAME = "1.7.5";
  public static final String BUGLYID = "YOUR_BUGLY_APP_ID";
  public static final String ENVI = "online";
  public static final boolean ISLOG = Boolean.parseBoolean("false");
}
