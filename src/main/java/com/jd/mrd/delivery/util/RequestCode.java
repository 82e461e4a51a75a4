package com.jd.mrd.delivery.util;

/**
 * Request codes of startActivityForResult, and the extra CaptureActivity returns its scan in.
 */
public class RequestCode {

    public static final int CODE_BARCODE_SCAN = 1001;

    public static final int VOICE_RECOGNIZE = 1002;

    public static final int CODE_MENU_MORE = 1003;

    public static final String EXTRA_SCAN_NAME = "scan_result";
}
