/*
 * Turns a provisioning profile's decoded property list into its Entitlements dictionary and the
 * X.509 certificates listed under DeveloperCertificates. The constructor does all the decoding, so
 * a certificate entry that isn't valid DER makes construction throw. The getters only read what
 * the constructor stored. Entitlement getters return the value's text, or null when the key is
 * absent.
 */
package com.prirovio.core.sign;

import java.io.ByteArrayInputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import com.dd.plist.NSArray;
import com.dd.plist.NSData;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

/**
 * The property list of a provisioning profile: its Entitlements and DeveloperCertificates.
 */
public class Mobileprovision {

	private final NSDictionary entitlements;

	private final Certificate[] certificates;

	Mobileprovision(NSDictionary profile) throws CertificateException {
		entitlements = (NSDictionary) profile.objectForKey("Entitlements");
		// Each array entry is taken as the raw DER bytes of one certificate, kept in profile
		// order.
		NSObject[] developerCertificates = ((NSArray) profile.objectForKey("DeveloperCertificates")).getArray();
		CertificateFactory factory = CertificateFactory.getInstance("X.509");
		certificates = new Certificate[developerCertificates.length];
		for (int i = 0; i < certificates.length; i++) {
			byte[] der = ((NSData) developerCertificates[i]).bytes();
			certificates[i] = factory.generateCertificate(new ByteArrayInputStream(der));
		}
	}

	/**
	 * With its team prefix, e.g. ABCDE12345.com.example.app.
	 */
	public String getApplicationIdentifier() {
		return getEntitlement("application-identifier");
	}

	public String getTeamApplicationIdentifier() {
		return getEntitlement("com.apple.developer.team-identifier");
	}

	/**
	 * The associated domains joined by commas, or null when the profile has none.
	 */
	public String getAssociateddomains() {
		NSArray domains = (NSArray) entitlements.objectForKey("com.apple.developer.associated-domains");
		if (domains == null) {
			return null;
		}
		StringBuilder joined = new StringBuilder();
		for (NSObject domain : domains.getArray()) {
			// The comma goes only before items after the first, so domains a and b give a,b and a
			// single domain gives no comma.
			joined.append(joined.length() == 0 ? "" : ",").append(domain);
		}
		return joined.toString();
	}

	public boolean isSupportApsEnvironment() {
		// Presence alone counts; the key's value is not read.
		return entitlements.containsKey("aps-environment");
	}

	public Certificate[] getCertificates() {
		return certificates;
	}

	private String getEntitlement(String key) {
		NSObject value = entitlements.objectForKey(key);
		return value == null ? null : value.toString();
	}
}
