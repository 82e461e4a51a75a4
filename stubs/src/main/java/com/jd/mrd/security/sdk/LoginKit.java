package com.jd.mrd.security.sdk;

/**
 * Stand-in for the maker's security SDK's LoginKit (no registry serves it): keeps the last
 * signed-in user id it is given.
 */
public class LoginKit {
	public static String lastLoginUserId;

	public static void setLastLoginUserId(String userId) {
		lastLoginUserId = userId;
	}
}
