/*
 * Logs under one tag; info and debug lines appear only when GameConfigs.LOG is set, errors always.
 */
package com.selnorio.plugin.utils;

import android.util.Log;

public class GameLog {
	private static final String TAG = "GameSDK";

	public static void log_i(String msg) {
		if (GameConfigs.LOG) {
			Log.i(TAG, msg);
		}
	}

	public static void log_d(String msg) {
		if (GameConfigs.LOG) {
			Log.d(TAG, msg);
		}
	}

	public static void log_e(String msg) {
		Log.e(TAG, msg);
	}
}
