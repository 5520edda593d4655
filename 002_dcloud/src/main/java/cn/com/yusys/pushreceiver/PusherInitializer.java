package cn.com.yusys.pushreceiver;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

public class PusherInitializer {

	/**
	 * Starts the push service that type names; only PUSHER_JPUSH is known, any other starts none.
	 */
	public static void initialize(Context context, String type) {
		if ("PUSHER_JPUSH".equals(type)) {
			JPushInterface.init(context);
		}
	}
}
