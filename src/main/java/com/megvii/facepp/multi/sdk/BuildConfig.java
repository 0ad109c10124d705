package com.megvii.facepp.multi.sdk;

/**
 * 自动生成的，配置信息，不要改动
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.megvii.facepp.multi.sdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  // Fields from default config.
  public static final String BUILDTIME = "20220527143632";
  public static final String COMMITID = "cf4f5639a4005a6f6aea74aeff66819b07c23458";
  public static final String VERSION = "366";
}
