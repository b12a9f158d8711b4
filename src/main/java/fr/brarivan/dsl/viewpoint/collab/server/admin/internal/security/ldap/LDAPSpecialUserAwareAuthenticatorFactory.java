/*
 * Builds LDAPSpecialUserAwareAuthenticator instances: the inherited parser turns the description
 * into an LDAP configuration, which is handed to a new authenticator that starts with no
 * special-user check set.
 */
package fr.brarivan.dsl.viewpoint.collab.server.admin.internal.security.ldap;

import fr.brarivan.dsl.viewpoint.collab.server.usermgmt.internal.auth.ldap.LDAPAuthenticatorConfig;
import fr.brarivan.dsl.viewpoint.collab.server.usermgmt.internal.auth.ldap.LDAPAuthenticatorFactory;

import org.eclipse.net4j.util.factory.ProductCreationException;

/**
 * {@link org.eclipse.net4j.util.factory.IFactory} used to create instances of {@link LDAPSpecialUserAwareAuthenticator}.
 */
public class LDAPSpecialUserAwareAuthenticatorFactory extends LDAPAuthenticatorFactory {

	/**
	 * The authenticator type.
	 */
	public static final String AUTHENTICATOR_TYPE = "special_user_ldap";

	@Override
	public Object create(String description) throws ProductCreationException {
		// Parsing is left to the parent factory, so the description format is the same as for
		// plain LDAP authenticators.
		LDAPAuthenticatorConfig ldapConfig = getConfigFromDescription(description);
		return new LDAPSpecialUserAwareAuthenticator(ldapConfig);
	}

}
