/*
 * Holds app-wide constants: a debug flag copied from BuildConfig, an app code string and a resend
 * interval in seconds.
 */
package com.norleren.musicpiceteacher;

public class AppConstants {
	public static final boolean DEBUG = BuildConfig.DEBUG;
	public static final String APP_CODE = "jdzwxypt";
	public static final int RESEND_INTERVAL_SECONDS = 60;
}
