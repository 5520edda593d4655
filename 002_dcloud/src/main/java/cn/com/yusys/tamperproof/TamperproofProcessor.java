/*
 * process reads the checker URL, then computes and fetches on a new thread, and posts one listener
 * call to the main looper. Any exception on the way becomes result_error with the exception's
 * text. Such failures include a missing URL setting, a network failure or an empty response. A
 * mismatch names both fingerprints.
 */
package cn.com.yusys.tamperproof;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import cn.com.yusys.constant.YUAppConstants;
import cn.com.yusys.constant.YUConfiguration;

/**
 * The integrity (anti-tamper) check: the SHA-256 fingerprint of the app's signing certificate, in hex, must equal the
 * one that the integrity server publishes as text at the setting integrity#url.
 */
public class TamperproofProcessor {

	public interface ResultListener {

		void result_ok(String fingerprint);

		void result_error(String reason);
	}

	private final Activity activity;

	private final boolean showProgress;

	/**
	 * @param showProgress whether a progress dialog shows on the activity until the result comes
	 */
	public TamperproofProcessor(Activity activity, boolean showProgress) {
		this.activity = activity;
		this.showProgress = showProgress;
	}

	/**
	 * Checks on a worker thread and calls the listener on the main thread.
	 */
	public void process(final ResultListener listener) {
		// The dialog is made on the calling thread, so that thread must be able to show UI.
		final ProgressDialog dialog = showProgress ? ProgressDialog.show(activity, null, "正在校验应用完整性") : null;
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		// The setting is looked up under YUAppConstants.webappId, which must be set before process
		// runs.
		final String url = YUConfiguration.getInstance(activity, YUAppConstants.webappId).getProperty("integrity#url");
		new Thread(new Runnable() {

			@Override
			public void run() {
				String fingerprint = null;
				String error = null;
				try {
					fingerprint = signingFingerprint();
					String published = fetch(url);
					// Ignoring case lets a published value in upper-case hex match the lower-case
					// digest.
					if (!fingerprint.equalsIgnoreCase(published)) {
						error = "fingerprint " + fingerprint + " is not the published " + published;
					}
				} catch (Exception e) {
					error = e.toString();
				}
				final String ok = fingerprint;
				final String reason = error;
				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						// The dialog goes away before the listener runs.
						if (dialog != null) {
							dialog.dismiss();
						}
						if (reason == null) {
							listener.result_ok(ok);
						} else {
							listener.result_error(reason);
						}
					}
				});
			}
		}).start();
	}

	private String signingFingerprint() throws Exception {
		Signature[] signatures = activity.getPackageManager()
				.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
		StringBuilder hex = new StringBuilder();
		// Only the first signing certificate is hashed.
		for (byte b : MessageDigest.getInstance("SHA-256").digest(signatures[0].toByteArray())) {
			// %02x prints a negative byte as its unsigned value, so 0xff stays ff and a 32-byte
			// digest always gives 64 characters.
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	private static String fetch(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = connection.getInputStream()) {
			// Only the first line counts, and it is trimmed, so a trailing newline or spaces from
			// the server don't cause a mismatch.
			return new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)).readLine().trim();
		} finally {
			connection.disconnect();
		}
	}
}
