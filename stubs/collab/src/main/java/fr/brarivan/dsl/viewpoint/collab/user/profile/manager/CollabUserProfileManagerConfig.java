/* Stand-in for fr.brarivan.dsl.viewpoint.collab.user.profile.manager.CollabUserProfileManagerConfig: the
 * configuration of a user profile security manager, read from its userprofile-config.properties. */
package fr.brarivan.dsl.viewpoint.collab.user.profile.manager;

import fr.brarivan.dsl.viewpoint.collab.server.usermgmt.internal.auth.ldap.LDAPAuthenticatorConfig;

import java.io.IOException;
import java.util.Properties;

/**
 * The realm resource (key realm.users.path), the administrators file (key administrators.file.path) and, when
 * auth.type is ldap, the LDAP parameters (keys auth.ldap.*).
 */
public class CollabUserProfileManagerConfig {

	private final String realmUsersPath;

	private final String administratorsFilePath;

	private final LDAPAuthenticatorConfig ldapConfig;

	public CollabUserProfileManagerConfig(String realmUsersPath, String administratorsFilePath, LDAPAuthenticatorConfig ldapConfig) {
		this.realmUsersPath = realmUsersPath;
		this.administratorsFilePath = administratorsFilePath;
		this.ldapConfig = ldapConfig;
	}

	/** Reads the configuration properties file at the given path. */
	public static CollabUserProfileManagerConfig load(String path) throws IOException {
		Properties properties = LDAPAuthenticatorConfig.load(path);
		boolean ldap = LDAPAuthenticatorConfig.LDAP_AUTH_TYPE.equals(properties.getProperty("auth.type"));
		return new CollabUserProfileManagerConfig(properties.getProperty("realm.users.path", "users.userprofile"),
				properties.getProperty("administrators.file.path"), ldap ? new LDAPAuthenticatorConfig(properties, "auth.") : null);
	}

	public String getRealmUsersPath() {
		return realmUsersPath;
	}

	public String getAdministratorsFilePath() {
		return administratorsFilePath;
	}

	/** @return the LDAP parameters, or null when passwords are checked against the realm */
	public LDAPAuthenticatorConfig getLdapConfig() {
		return ldapConfig;
	}
}
