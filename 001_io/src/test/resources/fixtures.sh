#!/usr/bin/env bash
# How the binary fixtures here were made (password "secret", alias "key" throughout).
set -e
ks() { keytool -genkeypair -keyalg RSA -keysize 2048 -alias key -storepass secret -keypass secret -dname "CN=$1" "${@:2}"; }
ks valid -storetype PKCS12 -keystore valid.p12 -validity 36500
ks other -storetype PKCS12 -keystore other.p12 -validity 36500
ks expired -storetype PKCS12 -keystore expired.p12 -startdate -2y -validity 30
ks future -storetype PKCS12 -keystore future.p12 -startdate +1y -validity 30
ks android -storetype JKS -keystore android.jks -validity 36500
: > empty.jks
head -c 40 valid.p12 > truncated.p12
data() { keytool -exportcert -rfc -alias key -storepass secret -keystore "$1" | grep -v CERTIFICATE | tr -d '\n'; }
openssl req -x509 -newkey rsa:2048 -nodes -subj /CN=signer -keyout /tmp/signer.key -out /tmp/signer.pem
profile() { # name, application-identifier, extra entitlements, keystores of DeveloperCertificates
	{
		echo '<?xml version="1.0" encoding="UTF-8"?><plist version="1.0"><dict><key>Entitlements</key><dict>'
		echo "<key>application-identifier</key><string>$2</string>"
		echo "<key>com.apple.developer.team-identifier</key><string>ABCDE12345</string>$3</dict>"
		echo '<key>DeveloperCertificates</key><array>'
		for f in "${@:4}"; do echo "<data>$(data "$f")</data>"; done
		echo '</array></dict></plist>'
	} | openssl cms -sign -nodetach -outform DER -signer /tmp/signer.pem -inkey /tmp/signer.key -out "$1"
}
profile app.mobileprovision ABCDE12345.com.example.app '<key>aps-environment</key><string>production</string>
<key>com.apple.developer.associated-domains</key><array><string>applinks:example.com</string><string>webcredentials:example.com</string></array>' valid.p12 expired.p12 future.p12
profile wildcard.mobileprovision 'ABCDE12345.com.example.*' '' valid.p12
