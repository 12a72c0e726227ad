package com.ixravia.betmobile;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.ixravia.betmobile.whitelabel.debug";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "whitelabel";
  public static final int VERSION_CODE = 5;
  public static final String VERSION_NAME = "1.2";
  public static final String URL = "http://m.loja.example/";
  public static final Boolean MOBILE = true;
  public static final Boolean PIN = MOBILE;
}
