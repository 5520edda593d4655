/*
 * Holds the command-line options that args4j fills in, with each @Option name mapping to the field
 * below it. Every field starts as an empty string, so an option left off the command line reads as
 * "" rather than null. Main can therefore call equals or toCharArray on it directly.
 */
package io.dcloud;

import org.kohsuke.args4j.Option;

/**
 * 命令行参数对象，如果命令行添加了任何参数，都需要添加到这个包装对象中
 */
public class Args {

	/**
	 * Main acts only on ioscertinfo, appleprofile, checkAppleCert and checkAndroidCert; any other
	 * value does nothing.
	 */
	@Option(name = "-type")
	private String type = "";

	@Option(name = "-iosAppID")
	private String iosAppID = "";

	@Option(name = "-iosProfile")
	private String iosProfile = "";

	@Option(name = "-iosCertfile")
	private String iosCertfile = "";

	/**
	 * Also opens the p12 in the ioscertinfo mode, not only in checkAppleCert.
	 */
	@Option(name = "-iosCertPassword")
	private String iosCertPassword = "";

	@Option(name = "-androidCertAlias")
	private String androidCertAlias = "";

	/**
	 * In checkAndroidCert this one value opens both the key store and the private key.
	 */
	@Option(name = "-androidCertPassword")
	private String androidCertPassword = "";

	@Option(name = "-androidCertfile")
	private String androidCertfile = "";

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getIosAppID() {
		return iosAppID;
	}

	public void setIosAppID(String iosAppID) {
		this.iosAppID = iosAppID;
	}

	public String getIosProfile() {
		return iosProfile;
	}

	public void setIosProfile(String iosProfile) {
		this.iosProfile = iosProfile;
	}

	public String getIosCertfile() {
		return iosCertfile;
	}

	public void setIosCertfile(String iosCertfile) {
		this.iosCertfile = iosCertfile;
	}

	public String getIosCertPassword() {
		return iosCertPassword;
	}

	public void setIosCertPassword(String iosCertPassword) {
		this.iosCertPassword = iosCertPassword;
	}

	public String getAndroidCertAlias() {
		return androidCertAlias;
	}

	public void setAndroidCertAlias(String androidCertAlias) {
		this.androidCertAlias = androidCertAlias;
	}

	public String getAndroidCertPassword() {
		return androidCertPassword;
	}

	public void setAndroidCertPassword(String androidCertPassword) {
		this.androidCertPassword = androidCertPassword;
	}

	public String getAndroidCertfile() {
		return androidCertfile;
	}

	public void setAndroidCertfile(String androidCertfile) {
		this.androidCertfile = androidCertfile;
	}

}
