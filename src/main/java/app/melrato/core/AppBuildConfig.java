/*
 * Compile-time constants for a release build with debugging off: package name, build type, an
 * empty flavor, version code and name, and two service base URLs.
 */
package app.melrato.core;

public final class AppBuildConfig {
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.melrato.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 537;
  public static final String VERSION_NAME = "3.21.0";
  public static final String API_BASE_URL = "https://api.eduapp.example/";
  public static final String PASSPORT_BASE_URL = "https://passport.eduapp.example/";
}
