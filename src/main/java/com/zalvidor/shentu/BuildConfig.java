package com.zalvidor.shentu;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zalvidor.shentu.fengqist1";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 151;
  public static final String VERSION_NAME = "89.151.20230310";
  public static final String BAIDU_PARAMS = "null";
  public static final String BYTEDANCE_PARAMS = "null";
  public static final String DMP_PARAMS = "null";
  public static final String OPEN_INSTALL_KEY = "";
  public static final String UMEMG_CHANNEL = "0";
  public static final String UMEMG_KEY = "0";
}
