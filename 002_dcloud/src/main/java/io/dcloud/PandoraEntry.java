/*
 * Launch activity that loads a native license library and picks a push provider from
 * configuration. It then runs an integrity check before the native license check when the
 * "integrity#in-use" property is "on" and the network is up, or calls the license check directly
 * otherwise. Every path finishes the activity, and a 20 ms delayed finish follows. The push value
 * read here is reused by onResume and onPause.
 */
package io.dcloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.com.yusys.antihijack.PreventHijackingService;
import cn.com.yusys.constant.YUAppConstants;
import cn.com.yusys.constant.YUConfiguration;
import cn.com.yusys.constant.YuAppConstantInitializer;
import cn.com.yusys.pushreceiver.PusherInitializer;
import cn.com.yusys.tamperproof.TamperproofProcessor;
import cn.com.yusys.util.NetworkUtil;
import cn.jpush.android.api.JPushInterface;

public class PandoraEntry extends Activity {
	private String usePush;
	Intent localIntent;

	static {
		// Runs at class initialization, so the native checkInJni is bound before onCreate can call
		// it.
		System.loadLibrary("license_jni");
	}

	// 声明验证license合法性函数

	public native void checkInJni(Context mPandoraEntry, Activity callbackViewPage,
                                  boolean isLaunchApp);

	private String licenseKey;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		localIntent = getIntent();

		YuAppConstantInitializer.getInit(getApplicationContext());
		YUConfiguration config = YUConfiguration.getInstance(getApplicationContext(), YUAppConstants.webappId);
		usePush = config.getProperty("usepath");
		// The "usepath" property must be present, since toUpperCase on a null value throws.
		PusherInitializer.initialize(getApplicationContext(), usePush.toUpperCase());

		boolean bool = false;
		try {
			bool = localIntent.getBooleanExtra("is_stream_app", bool);
		} catch (Exception e) {
			e.printStackTrace();
			PandoraEntry.this.finish();
			return;
		}

		// The comparison ignores case, and a missing property falls to the else branch because
		// equalsIgnoreCase(null) returns false.
		if ("on".equalsIgnoreCase(config.getProperty("integrity#in-use"))) {
			// Copied into a final local so the anonymous listener can capture it.
			final boolean isStream = bool;
			if (new NetworkUtil().isNetworkConnect(this)) {
				TamperproofProcessor tam = new TamperproofProcessor(this, true);
				try {
					tam.process(new TamperproofProcessor.ResultListener() {
						@Override
						public void result_ok(String fingerprint) {
							Toast.makeText(PandoraEntry.this, "true", Toast.LENGTH_SHORT).show();
							checkInJni(PandoraEntry.this, PandoraEntry.this, isStream);
							PandoraEntry.this.finish();
						}

						@Override
						public void result_error(String reason) {
							Toast.makeText(PandoraEntry.this, "error", Toast.LENGTH_SHORT).show();
							PandoraEntry.this.finish();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(this, "无网络连接", Toast.LENGTH_SHORT).show();
				PandoraEntry.this.finish();
			}
		} else {
			checkInJni(this, this, bool);
			PandoraEntry.this.finish();
		}

		// The Handler binds to the looper of the calling thread, so this finish runs there 20 ms
		// later whichever branch was taken.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				PandoraEntry.this.finish();
			}
		}, 20);
	}

	/**
	 * 开启防劫持服务
	 */
	private void startPreventService() {
		Intent intent = new Intent(PandoraEntry.this, PreventHijackingService.class);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startService(intent);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back ends the whole process rather than just this activity; other keys return false
			// as unhandled.
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
		return false;
	}

	/*-----------------------极光推送必须调用的JPush.onResume()和JPush.onPause()------------------------*/
	@Override
	protected void onResume() {
		super.onResume();
		// equalsIgnoreCase makes the case of the stored value irrelevant; onPause applies the same
		// test so JPush calls stay paired.
		if (usePush.equalsIgnoreCase("PUSHER_JPUSH")) {
			JPushInterface.onResume(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (usePush.equalsIgnoreCase("PUSHER_JPUSH")) {
			JPushInterface.onPause(this);
		}
	}
}
