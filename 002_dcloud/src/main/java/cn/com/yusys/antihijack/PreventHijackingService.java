/*
 * An Android service with no behaviour of its own that refuses binding.
 */
package cn.com.yusys.antihijack;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PreventHijackingService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
