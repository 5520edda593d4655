/*
 * Copies the manifest meta-data webappId into YUAppConstants.webappId, which YUConfiguration
 * lookups take as their key.
 */
package cn.com.yusys.constant;

import android.content.Context;
import android.content.pm.PackageManager;

public class YuAppConstantInitializer {

	/**
	 * Sets YUAppConstants.webappId from the manifest's meta-data webappId.
	 */
	public static void getInit(Context context) {
		try {
			YUAppConstants.webappId = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("webappId");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
