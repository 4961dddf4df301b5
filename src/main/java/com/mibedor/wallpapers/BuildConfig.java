package com.mibedor.wallpapers;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cool.wallpapers.and.backgrounds.God.and.Jesus.Christ.Wallpapers";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "GodandJesusChristWallpapers";
  public static final int VERSION_CODE = 5;
  public static final String VERSION_NAME = "1.4";
}
