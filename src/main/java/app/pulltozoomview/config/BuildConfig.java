package app.pulltozoomview.config;

/**
 * These compile-time constants are inlined into the classes that read them, so changing one needs
 * a full rebuild.
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.ecloud.pulltozoomview";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 100;
  public static final String VERSION_NAME = "1.0.0";
}
