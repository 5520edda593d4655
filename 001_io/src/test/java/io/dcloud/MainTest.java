/*
 * Runs Main's command types ioscertinfo, appleprofile, checkAppleCert and checkAndroidCert, and
 * compares what they print. Results come as a JSON object between startoutput: and endoutput,
 * where each problem found is a key and an empty object means the files passed. The child runs in
 * target/test-classes, so bare fixture names resolve there. It must exit with status 0 even when
 * it reports problems.
 */
package io.dcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Runs Main as the command line does, in a child JVM on the test class path, against the fixtures
 * that src/test/resources/fixtures.sh made.
 */
public class MainTest {

	/**
	 * The application identifier that app.mobileprovision carries, as the passing check shows.
	 */
	private static final String APP_ID = "ABCDE12345.com.example.app";

	private static String main(String... args) throws Exception {
		List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), Main.class.getName()));
		command.addAll(Arrays.asList(args));
		// Standard error is thrown away so only standard output is compared.
		Process process = new ProcessBuilder(command).directory(new File("target/test-classes"))
				.redirectError(ProcessBuilder.Redirect.DISCARD).start();
		// Output is read to its end before waiting, so the child can't stall on a full pipe.
		String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, process.waitFor());
		return out;
	}

	private static String checkAppleCert(String appId, String profile, String p12, String password) throws Exception {
		return main("-type", "checkAppleCert", "-iosAppID", appId, "-iosProfile", profile, "-iosCertfile", p12,
				"-iosCertPassword", password);
	}

	private static String checkAndroidCert(String keystore, String password, String alias) throws Exception {
		return main("-type", "checkAndroidCert", "-androidCertfile", keystore, "-androidCertPassword", password,
				"-androidCertAlias", alias);
	}

	@Test
	public void iosCertInfoPrintsSubject() throws Exception {
		assertEquals("CN=valid", main("-type", "ioscertinfo", "-iosCertfile", "valid.p12", "-iosCertPassword", "secret").trim());
	}

	@Test
	public void appleProfilePrintsDomainsAndTeam() throws Exception {
		// The profile's associated domains come out joined by commas under the key domin, and its
		// team identifier is the prefix of APP_ID.
		assertEquals("startoutput:{\"domin\":\"applinks:example.com,webcredentials:example.com\",\"teamidentifier\":\"ABCDE12345\"}endoutput",
				main("-type", "appleprofile", "-iosProfile", "app.mobileprovision"));
		// A profile without associated domains prints domin as null.
		assertEquals("startoutput:{\"domin\":null,\"teamidentifier\":\"ABCDE12345\"}endoutput",
				main("-type", "appleprofile", "-iosProfile", "wildcard.mobileprovision"));
		// A file that isn't a profile yields an empty object.
		assertEquals("startoutput:{}endoutput", main("-type", "appleprofile", "-iosProfile", "valid.p12"));
	}

	@Test
	public void checkAppleCertPassesMatchingFiles() throws Exception {
		assertEquals("startoutput:{}endoutput", checkAppleCert(APP_ID, "app.mobileprovision", "valid.p12", "secret"));
	}

	@Test
	public void checkAppleCertReportsAppIdAndApsEnvironment() throws Exception {
		assertTrue(checkAppleCert("ABCDE12345.com.example.other", "app.mobileprovision", "valid.p12", "secret")
				.contains("{\"errorAppid\":\"" + APP_ID + "\"}"));
		// This profile lacks aps-environment, which is reported with an empty value.
		assertEquals("startoutput:{\"supportApsEnvironment\":\"\"}endoutput",
				checkAppleCert(APP_ID, "wildcard.mobileprovision", "valid.p12", "secret"));
		assertTrue(checkAppleCert("ABCDE12345.org.example.app", "wildcard.mobileprovision", "valid.p12", "secret")
				.contains("errorAppid"));
	}

	@Test
	public void checkAppleCertReportsCertificateFaults() throws Exception {
		// A certificate absent from the profile is reported from both sides.
		String mismatch = checkAppleCert(APP_ID, "app.mobileprovision", "other.p12", "secret");
		assertTrue(mismatch.contains("p12Mismatch") && mismatch.contains("mobileprovisionMismatch"));
		// Certificates outside their validity period are told apart as expired versus not yet
		// effective.
		assertTrue(checkAppleCert(APP_ID, "app.mobileprovision", "expired.p12", "secret").contains("{\"p12Expired\""));
		assertTrue(checkAppleCert(APP_ID, "app.mobileprovision", "future.p12", "secret").contains("{\"p12Noteffective\""));
		assertTrue(checkAppleCert(APP_ID, "app.mobileprovision", "valid.p12", "wrong").contains("{\"passwordError\""));
		// With the files swapped, each is unreadable as its kind.
		String invalid = checkAppleCert(APP_ID, "valid.p12", "app.mobileprovision", "secret");
		assertTrue(invalid.contains("errorP12") && invalid.contains("errorProvision"));
		assertTrue(checkAppleCert(APP_ID, "app.mobileprovision", "truncated.p12", "secret").contains("{\"errorP12\""));
	}

	@Test
	public void checkAndroidCertPassesAValidKeystore() throws Exception {
		assertEquals("startoutput:{}endoutput", checkAndroidCert("android.jks", "secret", "key"));
	}

	@Test
	public void checkAndroidCertReportsFaults() throws Exception {
		assertTrue(checkAndroidCert("android.jks", "wrong", "key").contains("passwordError"));
		// A PKCS #12 file with a wrong password is also read as a keystore and reports
		// passwordError.
		assertTrue(checkAndroidCert("valid.p12", "wrong", "key").contains("passwordError"));
		assertTrue(checkAndroidCert("android.jks", "secret", "nokey").contains("{\"aliasnameError\""));
		String invalid = checkAndroidCert("app.mobileprovision", "secret", "key");
		// A file of the wrong format reports both a message and the Invalidkeystore key.
		assertTrue(invalid.contains("\"msg\":\"Invalid keystore format\"") && invalid.contains("Invalidkeystore"));
		// Empty and truncated keystores count as an invalid format too.
		assertTrue(checkAndroidCert("empty.jks", "secret", "key").contains("Invalidkeystore"));
		assertTrue(checkAndroidCert("truncated.p12", "secret", "key").contains("Invalidkeystore"));
		assertTrue(checkAndroidCert("expired.p12", "secret", "key").contains("{\"keystoreExpired\""));
		assertTrue(checkAndroidCert("future.p12", "secret", "key").contains("{\"keystoreNoteffective\""));
	}
}
