package com.prirovio.core.sign;

import java.io.File;
import java.nio.file.Files;

import org.bouncycastle.cms.CMSSignedData;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

/**
 * Reads Apple signing files.
 */
public class SignUtils {

	/**
	 * A provisioning profile is a CMS (PKCS #7) signed message wrapping an XML property list.
	 * Returns null when the file can't be read as one.
	 */
	public static Mobileprovision getMobileprovision(File file) {
		try {
			CMSSignedData signedData = new CMSSignedData(Files.readAllBytes(file.toPath()));
			byte[] plist = (byte[]) signedData.getSignedContent().getContent();
			return new Mobileprovision((NSDictionary) PropertyListParser.parse(plist));
		} catch (Exception e) {
			return null;
		}
	}
}
