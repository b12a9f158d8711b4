/* Stand-in for fr.brarivan.dsl.viewpoint.collab.server.usermgmt.internal.auth.ldap.LDAPAuthenticatorConfig: the LDAP
 * parameters (URL, DN pattern, TLS and trust store) read from the properties the admin writes. */
package fr.brarivan.dsl.viewpoint.collab.server.usermgmt.internal.auth.ldap;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

/** LDAP parameters: keys ldap.url, ldap.dn.pattern ({0} stands for the user id), ldap.tls.enabled, ldap.truststore.*. */
public class LDAPAuthenticatorConfig {

	/** The value of auth.type that selects LDAP authentication. */
	public static final String LDAP_AUTH_TYPE = "ldap";

	private final String url;

	private final String dnPattern;

	private final boolean tlsEnabled;

	private final String trustStorePath;

	private final String trustStorePassphrase;

	/**
	 * @param prefix
	 *            prepended to each key: "" in a file of its own, "auth." inside a user manager or user profile configuration
	 */
	public LDAPAuthenticatorConfig(Properties properties, String prefix) {
		url = properties.getProperty(prefix + "ldap.url");
		dnPattern = properties.getProperty(prefix + "ldap.dn.pattern");
		tlsEnabled = Boolean.parseBoolean(properties.getProperty(prefix + "ldap.tls.enabled"));
		trustStorePath = properties.getProperty(prefix + "ldap.truststore.path");
		trustStorePassphrase = properties.getProperty(prefix + "ldap.truststore.passphrase");
	}

	/** Reads a properties file. */
	public static Properties load(String path) throws IOException {
		Properties properties = new Properties();
		try (InputStream in = Files.newInputStream(Paths.get(path))) {
			properties.load(in);
		}
		return properties;
	}

	public String getUrl() {
		return url;
	}

	public String getDnPattern() {
		return dnPattern;
	}

	public boolean isTlsEnabled() {
		return tlsEnabled;
	}

	public String getTrustStorePath() {
		return trustStorePath;
	}

	public String getTrustStorePassphrase() {
		return trustStorePassphrase;
	}
}
