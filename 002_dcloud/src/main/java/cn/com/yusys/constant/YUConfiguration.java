/*
 * Reads the asset as UTF-8 and caches the result by id, so all callers share one mutable instance.
 * A missing or unreadable asset is printed and cached as empty settings, so it is not retried.
 */
package cn.com.yusys.constant;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * A webapp's settings: the asset <webappId>.properties, loaded once per id.
 */
public class YUConfiguration extends Properties {

	private static final Map<String, YUConfiguration> INSTANCES = new HashMap<String, YUConfiguration>();

	/**
	 * Synchronized so that two threads can't each load and store an instance for one id.
	 */
	public static synchronized YUConfiguration getInstance(Context context, String webappId) {
		YUConfiguration config = INSTANCES.get(webappId);
		if (config == null) {
			config = new YUConfiguration();
			try (InputStream in = context.getAssets().open(webappId + ".properties")) {
				config.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			} catch (IOException e) {
				e.printStackTrace();
			}
			INSTANCES.put(webappId, config);
		}
		return config;
	}
}
