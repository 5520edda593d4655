package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for JPush's Android SDK, which no registry here serves: each call is only logged.
 */
public class JPushInterface {

	private static final String TAG = "JPushInterface";

	public static void init(Context context) {
		Log.i(TAG, "init");
	}

	public static void onResume(Context context) {
		Log.i(TAG, "onResume");
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause");
	}
}
