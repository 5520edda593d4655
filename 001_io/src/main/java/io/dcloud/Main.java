/*
 * Inspects iOS and Android signing files from the command line and reports on standard output.
 * main parses the arguments into Args, picks a mode by -type, and exits with 0, or -1 when an
 * exception reaches it. Three modes print a Gson map between startoutput: and endoutput so a
 * caller can cut it out of other console text. The check methods add one key per problem, so {}
 * means every check passed.
 */
package io.dcloud;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.prirovio.core.sign.Mobileprovision;
import com.prirovio.core.sign.SignUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.kohsuke.args4j.CmdLineException;
import org.kohsuke.args4j.CmdLineParser;

public class Main {

	/**
	 * A PKCS #12 key store.
	 */
	public static final String TYPE_PKCS12 = "PKCS12";

	/**
	 * A "Java KeyStore" (JKS) key store.
	 */
	public static final String TYPE_KEYSTORE = "JKS";

	public static void main(String[] args) {
		try {
			// parseArgs never throws, so with no -type the value stays "" and none of the branches
			// below runs. main then returns without printing anything and without calling
			// System.exit.
			Args argsprogram = parseArgs(args);
			Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
			// 获取ios证书的主题名称
			if (argsprogram.getType().equals("ioscertinfo")) {
				try {
					KeyStore keyStore;
					String fileName = argsprogram.getIosCertfile();
					String password = argsprogram.getIosCertPassword();
					keyStore = getKeyStore(TYPE_PKCS12, fileName, password);
					// Only the first alias is read. An empty store throws NoSuchElementException,
					// which is caught and printed below, and the run exits with -1.
					String alias = keyStore.aliases().nextElement();
					// getCertificate gives null when that entry holds no certificate; the next
					// line then throws and the catch exits with -1.
					X509Certificate certificate = (X509Certificate) keyStore.getCertificate(alias);
					String subjectDN = certificate.getSubjectDN().getName();
					System.out.println(subjectDN);
					System.exit(0);
				} catch (Exception e) {
					e.printStackTrace();
					System.exit(-1);
				}
			} else if (argsprogram.getType().equals("appleprofile")) {
				// Any failure while reading the profile yields an empty map, printed as {}.
				Map<String, String> map = getProfileDominAndTeamAppnIdentifier(argsprogram.getIosProfile());
				System.out.print("startoutput:");
				System.out.print(gson.toJson(map));
				System.out.print("endoutput");
				System.exit(0);
			} else if (argsprogram.getType().equals("checkAppleCert")) {
				Map<String, String> map = new HashMap<String, String>();
				checkAppleCert(argsprogram, map);
				System.out.print("startoutput:");
				System.out.print(gson.toJson(map));
				System.out.print("endoutput");
				System.exit(0);
			} else if (argsprogram.getType().equals("checkAndroidCert")) {
				Map<String, String> map = new HashMap<String, String>();
				checkAndroidCert(argsprogram, map);
				System.out.print("startoutput:");
				System.out.print(gson.toJson(map));
				System.out.print("endoutput");
				System.exit(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(-1);
		}
	}

	private static Args parseArgs(String[] args) {
		Args argObj = new Args();
		try {
			CmdLineParser parser = new CmdLineParser(argObj);
			// Parse errors are ignored, so the returned object keeps its defaults for options that
			// were not set.
			parser.parseArgument(args);
		} catch (CmdLineException ignore) {

		}
		return argObj;
	}

	/**
	 * 获取证书的KeyStore
	 */
	public static KeyStore getKeyStore(String type, String filePath, String password) throws Exception {
		// Callers can tell a wrong password from a bad file only by the message of the exception
		// this throws. password must not be null, since toCharArray is called on it.
		KeyStore keyStore = KeyStore.getInstance(type);
		InputStream in = new FileInputStream(new File(filePath));
		try {
			synchronized (keyStore) {
				keyStore.load(in, password.toCharArray());
			}
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
		return keyStore;
	}

	public static Map<String, String> getProfileDominAndTeamAppnIdentifier(String profilePath) {
		try {
			HashMap<String, String> profileData = new HashMap<String, String>();
			Mobileprovision profile = SignUtils.getMobileprovision(new File(profilePath));
			profileData.put("domin", profile.getAssociateddomains());
			profileData.put("teamidentifier", profile.getTeamApplicationIdentifier());
			return profileData;
		} catch (Exception e) {
			return new HashMap<String, String>();
		}
	}

	/**
	 * apple证书验证
	 */
	private static Map<String, String> checkAppleCert(Args request, Map<String, String> result) {
		String appid = request.getIosAppID();
		String password = request.getIosCertPassword();
		String profileFile = request.getIosProfile();
		String certFile = request.getIosCertfile();

		KeyStore keyStore = null;
		try {
			// If loading fails, keyStore stays null and the certificate match step below is
			// skipped. The profile and app ID checks still run and can add their own keys.
			keyStore = getKeyStore(TYPE_PKCS12, certFile, password);
		} catch (Exception e) {
			// Three message forms count as a wrong password. Any other message is reported as an
			// invalid p12, including a null one, which String.valueOf turns into "null".
			if (String.valueOf(e.getMessage()).startsWith("failed to decrypt safe contents entry")
					|| String.valueOf(e.getMessage()).startsWith("Sequence tag error")
					|| String.valueOf(e.getMessage()).contains("keystore password was incorrect")) {
				result.put("passwordError", "私钥密码不正确");
			} else {
				result.put("errorP12", "私钥证书不是有效的p12文件");
			}
			e.printStackTrace();
		}
		Mobileprovision profile = SignUtils.getMobileprovision(new File(profileFile));
		if (profile == null) {
			result.put("errorProvision", "profile文件不是有效的mobileprovision文件");
		} else {
			// An identifier with * becomes a regex: dots are escaped and * turns into .*, so
			// T1.com.example.* matches T1.com.example.app. Without *, the app ID must equal the
			// identifier exactly. On a mismatch the stored value is the identifier itself.
			if ((!profile.getApplicationIdentifier().contains("*") && !appid.equals(profile.getApplicationIdentifier()))
					|| (profile.getApplicationIdentifier().contains("*")
							&& !appid.matches(profile.getApplicationIdentifier().replace(".", "\\.").replace("*", ".*")))) {
				result.put("errorAppid", profile.getApplicationIdentifier());
			} else {
				// 判断描述文件是否支持aps-environment
				if (!profile.isSupportApsEnvironment()) {
					// The empty value only marks that aps-environment is unsupported, and this is
					// checked only when the app ID matched.
					result.put("supportApsEnvironment", "");
				}
			}
		}

		// 验证证书是否与描述文件匹配以及是否过期
		if (keyStore != null && profile != null) {
			try {
				Certificate[] profileCerts = profile.getCertificates();
				for (Enumeration<String> aliases = keyStore.aliases(); aliases.hasMoreElements();) {
					Certificate keyStoreCert = keyStore.getCertificate(aliases.nextElement());
					for (Certificate profileCert : profileCerts) {
						if (profileCert.equals(keyStoreCert)) {
							if (profileCert instanceof X509Certificate) {
								try {
									((X509Certificate) profileCert).checkValidity();
								} catch (CertificateExpiredException e) {
									result.put("p12Expired", "证书文件已过期，请重新生成证书");
								} catch (CertificateNotYetValidException e) {
									result.put("p12Noteffective", "证书文件尚未生效");
								}
							}
							// The first matching pair returns at once. Validity is checked on that
							// certificate only, and the mismatch keys below are not added.
							return result;
						}
					}
				}
				result.put("p12Mismatch", "profile文件与私钥证书文件不匹配");
				result.put("mobileprovisionMismatch", "profile文件与私钥证书文件不匹配");
			} catch (KeyStoreException e) {
			}
		}
		return result;
	}

	/**
	 * Checks the store, then the alias, the key password and the certificate dates, in that order.
	 * The one password from Args unlocks both the store and the private key.
	 */
	private static Map<String, String> checkAndroidCert(Args request, Map<String, String> result) {
		String alias = request.getAndroidCertAlias();
		String password = request.getAndroidCertPassword();
		String certFile = request.getAndroidCertfile();
		KeyStore keyStore = null;
		try {
			keyStore = getKeyStore(TYPE_KEYSTORE, certFile, password);
		} catch (Exception e) {
			// msg holds the raw loader message on every failed first load, even when the retry
			// below succeeds, so such a run never prints an empty map.
			result.put("msg", e.getMessage());
			if (String.valueOf(e.getMessage()).startsWith("keystore password was incorrect")
					|| String.valueOf(e.getMessage()).startsWith("Keystore was tampered with, or password was incorrect")) {
				result.put("passwordError", "私钥密码不正确");
			} else if (e instanceof IOException && "Invalid keystore format".equalsIgnoreCase(e.getMessage())) {
				try {
					keyStore = getKeyStore(TYPE_PKCS12, certFile, password);
				} catch (Exception e1) {
					if (String.valueOf(e1.getMessage()).startsWith("failed to decrypt safe contents entry")
							|| String.valueOf(e1.getMessage()).startsWith("Sequence tag error")
							|| String.valueOf(e1.getMessage()).contains("keystore password was incorrect")) {
						result.put("passwordError", "私钥密码不正确");
					} else {
						result.put("Invalidkeystore", "证书文件不是有效的keystore文件");
					}
				}
			} else {
				result.put("Invalidkeystore", "证书文件不是有效的keystore文件");
			}
		}
		if (keyStore != null) {
			try {
				if (!keyStore.containsAlias(alias)) {
					result.put("aliasnameError", "证书别名不正确");
				} else {
					// The returned key is unused. A wrong key password makes this throw
					// UnrecoverableKeyException, which is reported below as passwordError.
					keyStore.getKey(alias, password.toCharArray());
					Certificate cert = keyStore.getCertificate(alias);
					// 对证书过期和生效时间等进行判断
					if (cert instanceof X509Certificate) {
						try {
							((X509Certificate) cert).checkValidity();
						} catch (CertificateExpiredException e) {
							result.put("keystoreExpired", "证书文件已过期，请重新生成证书");
						} catch (CertificateNotYetValidException e) {
							result.put("keystoreNoteffective", "证书文件尚未生效");
						}
					}
				}
			} catch (KeyStoreException e) {
			} catch (UnrecoverableKeyException e) {
				result.put("passwordError", "私钥密码不正确");
			} catch (NoSuchAlgorithmException e) {
			}
		}
		return result;
	}
}
