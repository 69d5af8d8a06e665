package com.netease.intelligent.host;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.netease.intelligent";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Online";
  public static final int VERSION_CODE = 4734473;
  public static final String VERSION_NAME = "5.3.6";
}
