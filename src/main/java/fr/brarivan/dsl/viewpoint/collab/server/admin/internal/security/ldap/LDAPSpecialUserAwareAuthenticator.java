/*
 * Wraps LDAP authentication with an optional special-user check. When a check has been supplied
 * through setSpecialUserAuthenticator and it accepts the user ID and password, the LDAP check is
 * skipped. Otherwise, or when no check was set, the inherited LDAP authentication runs, and any
 * SecurityException it throws reaches the caller.
 */
package fr.brarivan.dsl.viewpoint.collab.server.admin.internal.security.ldap;

import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.security.SpecialUserAwareAuthenticator;
import fr.brarivan.dsl.viewpoint.collab.server.usermgmt.internal.auth.ldap.LDAPAuthenticator;
import fr.brarivan.dsl.viewpoint.collab.server.usermgmt.internal.auth.ldap.LDAPAuthenticatorConfig;

import java.util.function.BiFunction;

/**
 * An LDAP {@link SpecialUserAwareAuthenticator}.
 */
public class LDAPSpecialUserAwareAuthenticator extends LDAPAuthenticator implements SpecialUserAwareAuthenticator {

	/**
	 * The special user authenticator.
	 */
	private BiFunction<String, char[], Boolean> isSpecialUser;

	/**
	 * Constructor.
	 *
	 * @param ldapConfig
	 *            the LDAP configuration.
	 */
	public LDAPSpecialUserAwareAuthenticator(LDAPAuthenticatorConfig ldapConfig) {
		super(ldapConfig);
	}

	@Override
	public void setSpecialUserAuthenticator(BiFunction<String, char[], Boolean> isSpecialUserAuthenticator) {
		this.isSpecialUser = isSpecialUserAuthenticator;
	}

	@Override
	public void authenticate(String userID, char[] password) throws SecurityException {
		boolean isWebAdmin = false;
		// A null check means no user is treated as special, so every call falls through to the
		// LDAP authentication.
		if (this.isSpecialUser != null) {
			isWebAdmin = this.isSpecialUser.apply(userID, password);
		}
		if (!isWebAdmin) {
			// Only authenticate if it is not a web admin user.
			super.authenticate(userID, password);
		}
	}
}
