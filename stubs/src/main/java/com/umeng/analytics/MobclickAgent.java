/*
 * Stand-in for the analytics service's client, which can't be had here: it sends nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	/**
	 * Empty here, while the real client starts recording a session.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
