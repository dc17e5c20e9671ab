/*
 * Shared names: the jar and its asset, the class loaded from it, its private folder, its download
 * address and a preference key.
 */
package com.ixdanix.framework.loader;

/**
 * Constant definitions for the library
 *
 */
public class LibConstants {
	public final static String LIB_NAME = "spil_lib.jar";
	public final static String LIB_CLASS = "com.ixdanix.framework.core.Spil";
	public final static String LIB_FOLDER = "lib";
	public final static String LIB_URL = "https://github.com/ixdanix/ixdanix-apis/raw/master/android/latest/spil_lib.jar";
	public final static String LIB_VERSION_PREF = "lib_version";
}
