package com.jd.mrd.delivery.util;

public class Configure {

    /** Read by PasswordMainActivity. */
    public static int operation = 0;
}
