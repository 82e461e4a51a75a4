package com.jd.mrd.security.sdk;

import android.app.Activity;

/**
 * Stand-in for the maker's security SDK's ExceptionKit (crash capture; no registry serves it):
 * keeps the current activity and whether crashes would be reported; it installs no handler and
 * reports nothing.
 */
public class ExceptionKit {
	public static Activity activity;
	public static boolean reportCrashToServer;

	public static void setActivity(Activity current, boolean reportToServer) {
		activity = current;
		reportCrashToServer = reportToServer;
	}
}
