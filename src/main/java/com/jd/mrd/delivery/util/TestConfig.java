package com.jd.mrd.delivery.util;

/**
 * Switches for trying the app by hand. Only isWisdomOpen is on: authorised users reach
 * WisdomActivity after login.
 */
public class TestConfig {

    /** MyJsonRequest fakes a code 400 reply after 5 replies. */
    public static boolean isSessionFail = false;

    /** MyJsonRequest fakes a code 403 reply after 5 replies. */
    public static boolean isPermissionFail = false;

    /** Fixed request values instead of the user's. */
    public static boolean isUseTestData = false;

    /** The saved location instead of the fix; ChangeLocation turns it on and off. */
    public static boolean isUseTestLocation = false;

    /** A long press on the home grid copies the databases to the SD card. */
    public static boolean isSaveDataOpen = false;

    public static boolean isWisdomOpen = true;
}
