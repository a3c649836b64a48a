package com.huawei.hwddmp.arkmiddlesdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.huawei.hwddmp.arkmiddlesdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "nearby";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
