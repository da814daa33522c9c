/*
 * Fixed constants for a non-debug release build: version code 248 in both int and text form, the
 * version name, and the channel "all".
 */
package com.quavivio.app.bus;

public final class BuildInfo {

  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.quavivio.app.bus";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 248;
  public static final String VERSION_NAME = "4.14.4.1305(180725)";
  public static final String VERSION_CODE_TEXT = "248";
  public static final String CHANNEL = "all";
}
