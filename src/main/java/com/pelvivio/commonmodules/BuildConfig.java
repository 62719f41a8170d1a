package com.pelvivio.commonmodules;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.pelvivio.commonmodules";
  public static final String BUILD_TYPE = "release";
  public static final String APP_ID = "com.captivate.mymca";
  public static final String VERSION_NAME = "2.1.0";
}
