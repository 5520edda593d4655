/*
 * Launches PandoraEntry under Robolectric and checks its start-up path: push start, licence check,
 * integrity check against a local HTTP server, push resume and pause, and exit on back. Settings
 * come from the shared cached YUConfiguration, so tests change it in place and restoreSettings
 * puts back the loaded values. The licence check is seen in what launch captures from standard
 * output. Push calls are seen in the log lines JPushInterface writes under its tag.
 */
package io.dcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import cn.com.yusys.constant.YUAppConstants;
import cn.com.yusys.constant.YUConfiguration;
import cn.com.yusys.constant.YuAppConstantInitializer;

@RunWith(RobolectricTestRunner.class)
public class PandoraEntryTest {

	/** SHA-256 of the signing certificate bytes 01 02 that each test installs. */
	private static final String FINGERPRINT = "a12871fee210fb8619291eaea194581cbd2531e4b23759d225f6806923f63222";

	private final Application app = RuntimeEnvironment.getApplication();

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	private YUConfiguration config;

	/**
	 * A copy of the settings as loaded from the assets, taken before any test changes them.
	 */
	private final Properties shipped = new Properties();

	@Before
	public void setUp() {
		YuAppConstantInitializer.getInit(app);
		config = YUConfiguration.getInstance(app, YUAppConstants.webappId);
		shipped.putAll(config);
		// Gives the app a known signing certificate, so the fingerprint the entry computes is
		// known ahead.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature("0102") };
	}

	/** The settings are loaded once per JVM: each test starts from the shipped ones. */
	@After
	public void restoreSettings() {
		config.clear();
		config.putAll(shipped);
	}

	/** Launches the entry as the launcher does, keeping what the licence stand-in prints. */
	private PandoraEntry launch() {
		PrintStream stdout = System.out;
		// Swapped in only for the launch and restored in finally, even if setup throws.
		System.setOut(new PrintStream(out, true));
		try {
			// setup takes the activity through create, start and resume.
			return Robolectric.buildActivity(PandoraEntry.class).setup().get();
		} finally {
			System.setOut(stdout);
		}
	}

	private boolean licenceChecked() {
		return out.toString().contains("licence refused");
	}

	private List<String> jpushCalls() {
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JPushInterface")) {
			calls.add(item.msg);
		}
		return calls;
	}

	@Test
	public void launchStartsPushThenChecksLicenceAndFinishes() {
		PandoraEntry entry = launch();
		assertTrue(jpushCalls().contains("init"));
		assertTrue(licenceChecked());
		assertTrue(entry.isFinishing());
	}

	/** Serves published as the integrity server's fingerprint and returns the toast that the launch ends with. */
	private String launchWithIntegrity(String published) throws Exception {
		// Port 0 on loopback lets the system pick a free port.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/fingerprint", exchange -> {
			byte[] body = published.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			config.setProperty("integrity#in-use", "ON");
			// Points the integrity check at this server's /fingerprint path.
			config.setProperty("integrity#url", "http://127.0.0.1:" + server.getAddress().getPort() + "/fingerprint");
			PandoraEntry entry = launch();
			// The result comes back from a worker thread, so the main looper is idled every 10 ms,
			// for up to 1000 rounds or about 10 s, until a toast appears.
			for (int i = 0; i < 1000 && ShadowToast.getLatestToast() == null; i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertTrue(entry.isFinishing());
			// The launch ends with a toast of true on a match and error on a mismatch, as the
			// tests below expect.
			return ShadowToast.getTextOfLatestToast();
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void integrityMatchChecksLicence() throws Exception {
		// The trailing newline checks that the fetched line is trimmed before comparing.
		assertEquals("true", launchWithIntegrity(FINGERPRINT + "\n"));
		assertTrue(licenceChecked());
	}

	@Test
	public void integrityMismatchStopsBeforeLicence() throws Exception {
		assertEquals("error", launchWithIntegrity("0000"));
		assertFalse(licenceChecked());
	}

	@Test
	public void integrityWithoutNetworkStops() {
		config.setProperty("integrity#in-use", "on");
		// No active network makes NetworkUtil report offline, and the launch stops there.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		PandoraEntry entry = launch();
		assertEquals("无网络连接", ShadowToast.getTextOfLatestToast());
		assertFalse(licenceChecked());
		assertTrue(entry.isFinishing());
	}

	@Test
	public void resumeAndPauseReachJPushOnlyWhenItIsUsed() {
		// A lower-case value still turns JPush on, and resume and pause are then forwarded to it
		// in order.
		config.setProperty("usepath", "pusher_jpush");
		Robolectric.buildActivity(PandoraEntry.class).setup().pause();
		assertEquals(List.of("init", "onResume", "onPause"), jpushCalls());
		// Clearing the log lets the second activity's push calls be counted alone.
		ShadowLog.clear();
		config.setProperty("usepath", "PUSHER_NONE");
		Robolectric.buildActivity(PandoraEntry.class).setup().pause();
		// Any other value starts no push service, so not even init is logged.
		assertEquals(List.of(), jpushCalls());
	}

	@Test
	public void backKeyEndsTheProcess() {
		PandoraEntry entry = launch();
		SecurityManager securityManager = System.getSecurityManager();
		// Allows every permission but turns System.exit into a SecurityException carrying the
		// status, so the exit can be seen without ending the test JVM.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			entry.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			fail("back did not exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Put back so that later tests run under the previous security manager.
			System.setSecurityManager(securityManager);
		}
	}
}
