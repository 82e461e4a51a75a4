/*
 * Holds shared client constants: a platform id, client name and version strings, a default timeout
 * of 8000 ms with one retry, and the SharedPreferences file name.
 */
package com.jd.mrd.delivery.http;

public class Constants {
   public static final int PLATFORM = 105;
   public static final String CLINET = "delivery-android";
   public static final String CLINET_JD = "android";
   public static final String CLINET_VERSION_JD = "1.0.1";
   public static final int DEFAULT_TIMEOUT_MS = 8000;
   public static final int DEFAULT_MAX_RETRIES = 1;
   public static final String JDSEND_SHARE_PREFERENCE = "JdSendAndroidClient";
}
