/*
 * Holds mutable static settings for voice recognition: the language mode and code, whether the
 * start, end and dialog sounds play, and whether volume is shown.
 */
package com.jd.mrd.delivery.media;

public class VoiceRecogConfig {
    public static int  CURRENT_PROP = 20000; // 当前语言模式
    public static String CURRENT_LANGUAGE = "cmn-Hans-CN";
    public static boolean PLAY_START_SOUND = true;
    public static boolean PLAY_END_SOUND = true;
    public static boolean DIALOG_TIPS_SOUND = true;
    public static boolean SHOW_VOL = true;
    public static final int POWER_UPDATE_INTERVAL = 100;
}
