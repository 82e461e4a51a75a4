/*
 * Defines the action strings for the app's broadcast intents, shared by the code that sends each
 * broadcast and the receivers that filter for it. An intent matches only when its action string is
 * identical, so changing a value here changes it for senders and receivers together.
 */
package com.jd.mrd.delivery.broadcast;

public class ActionId {
	public static final String ACTION_KICK_OUT = "com.jd.mrd.delivery.kickOut";
	public static final String ACTION_LOCATION = "com.jd.mrd.delivery.localtion"; // 定位
	public static final String ACTION_permission_FAIL = "com.DELIVERY.broadcast.permission_fail";
	public static final String ACTION_SESSION_FAIL = "com.DELIVERY.broadcast.session_fail";
	public final static String ACTION_O2O_ORDER = "com.DELIVERY.broadcast.O2OOrder";
	public static final String ACTION_ACHIEVEMENT_REFRESH = "com.DELIVERY.broadcast.achieve_refresh";

	public static final String ACTION_ACHIEVEMENT_CLEAR_REFRESH_TIPS = "com.DELIVERY.broadcast.clear_refresh_tips";

	public static final String ACTION_CLOSE_MAINPAGE = "com.jd.mrd.delivery.closeMainPage"; // 关闭主页
	public final static String ACTION_O2O_ADMIN_ORDER = "com.DELIVERY.broadcast.admin_order";

    /**
     * The three touch states are separate actions, so each can be sent and filtered for on its
     * own.
     */
    public final static String ACTION_TOUCH_RECEIVED = "com.DELIVERY.broadcast.TOUCH_RECEIVED"; // 已接收广播
    public final static String ACTION_TOUCH_REFUSED = "com.DELIVERY.broadcast.TOUCH_REFUSED"; // 已拒收广播
    public final static String ACTION_TOUCH_REACHED = "com.DELIVERY.broadcast.TOUCH_REACHED"; // 已送达广播
}
