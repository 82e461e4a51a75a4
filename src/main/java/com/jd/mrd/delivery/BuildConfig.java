package com.jd.mrd.delivery;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
