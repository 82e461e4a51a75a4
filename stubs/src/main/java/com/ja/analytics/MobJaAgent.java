package com.ja.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the analytics SDK's MobJaAgent (no registry serves it): records each call in
 * {@link #calls} as "method argument" and sends nothing.
 */
public class MobJaAgent {
	/** Every call in this process, oldest first, e.g. "onEvent MyAchieveActivity". */
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	public static void updateOnlineConfig(Context context) {
		calls.add("updateOnlineConfig " + context.getClass().getSimpleName());
	}

	public static void SessionAccumulate(Context context, int count) {
		calls.add("SessionAccumulate " + count);
	}

	public static void setDebugMode(boolean debug) {
		calls.add("setDebugMode " + debug);
	}

	public static void onEvent(Context context, String eventId) {
		calls.add("onEvent " + eventId);
	}

	public static void onResume(Context context) {
		calls.add("onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		calls.add("onPause " + context.getClass().getSimpleName());
	}

	public static void onError(Context context) {
		calls.add("onError " + context.getClass().getSimpleName());
	}
}
