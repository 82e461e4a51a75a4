/*
 * Reads this app's own version code and version name from the package manager, returning 0 or null
 * when the lookup throws.
 */
package com.jd.mrd.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;

public class PackageUtil {

	/** 通过应用程序得到程序版本号
	 */
	public static int getPkgVersionCode(Context context) {
		// Stays 0 if the lookup fails, so callers cannot tell a failure from a real code of 0.
		int version = 0;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = info.versionCode;
		} catch (Exception e) {
		}
		return version;
	}

	/** 通过应用程序得到程序版本名
	 */
	public static String getPkgVersionName(Context context) {
		String version = null;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) {
		}
		return version;
	}
}
