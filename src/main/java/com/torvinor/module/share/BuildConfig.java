package com.torvinor.module.share;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.torvinor.module.share";
  /**
   * @deprecated For the library package name use LIBRARY_PACKAGE_NAME
   */
  @Deprecated
  public static final String APPLICATION_ID = "com.torvinor.module.share";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "pack";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
}
