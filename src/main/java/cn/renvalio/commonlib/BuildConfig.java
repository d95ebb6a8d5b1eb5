package cn.renvalio.commonlib;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "cn.renvalio.commonlib";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "GooglePlay";
  public static final boolean ISLOG = false;
  public static final boolean openGray = true;
  public static final boolean showStatusBar = true;
  public static final String GRAY_JSON = "{\"others\":[{\"name\":\"showSubscription\",\"sign\":\"1\",\"value\":false}]}";
  public static final String ENVI = "online";
  public static final String defaultPackageId = "";
}
