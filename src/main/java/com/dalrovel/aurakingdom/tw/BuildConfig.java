package com.dalrovel.aurakingdom.tw;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dalrovel.aurakingdom.tw";
  public static final String BUILD_TYPE = "shipping";
  public static final String FLAVOR = "TW";
  public static final int VERSION_CODE = 187;
  public static final String VERSION_NAME = "19.7.1";
}
