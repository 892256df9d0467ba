/**
 * Automatically generated file. DO NOT MODIFY
 */
package fi.fenravo.snap.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "fi.fenravo.snap.app";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
