/* Stand-in for fr.brarivan.dsl.viewpoint.collab.server.usermgmt.api.manager.CollabFileUserManagerConfig: the
 * configuration of a file user manager, read from its usermanager-config.properties. */
package fr.brarivan.dsl.viewpoint.collab.server.usermgmt.api.manager;

import fr.brarivan.dsl.viewpoint.collab.server.usermgmt.internal.auth.ldap.LDAPAuthenticatorConfig;

import java.io.IOException;
import java.util.Properties;

/**
 * The users file (key users.file.path) and, when auth.type is ldap, the LDAP parameters (keys auth.ldap.*).
 */
public class CollabFileUserManagerConfig {

	private final String usersFilePath;

	private final LDAPAuthenticatorConfig ldapConfig;

	public CollabFileUserManagerConfig(String usersFilePath, LDAPAuthenticatorConfig ldapConfig) {
		this.usersFilePath = usersFilePath;
		this.ldapConfig = ldapConfig;
	}

	/** Reads the configuration properties file at the given path. */
	public static CollabFileUserManagerConfig load(String path) throws IOException {
		Properties properties = LDAPAuthenticatorConfig.load(path);
		String usersFilePath = properties.getProperty("users.file.path");
		if (usersFilePath == null) {
			throw new IOException("No users.file.path in " + path);
		}
		boolean ldap = LDAPAuthenticatorConfig.LDAP_AUTH_TYPE.equals(properties.getProperty("auth.type"));
		return new CollabFileUserManagerConfig(usersFilePath, ldap ? new LDAPAuthenticatorConfig(properties, "auth.") : null);
	}

	public String getUsersFilePath() {
		return usersFilePath;
	}

	/** @return the LDAP parameters, or null when passwords are checked against the users file */
	public LDAPAuthenticatorConfig getLdapConfig() {
		return ldapConfig;
	}
}
