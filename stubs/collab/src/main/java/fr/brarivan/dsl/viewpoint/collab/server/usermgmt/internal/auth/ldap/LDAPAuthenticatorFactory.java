/* Stand-in for fr.brarivan.dsl.viewpoint.collab.server.usermgmt.internal.auth.ldap.LDAPAuthenticatorFactory: the Net4j
 * factory of LDAP authenticators; the description is the path of the LDAP properties file (keys without prefix). */
package fr.brarivan.dsl.viewpoint.collab.server.usermgmt.internal.auth.ldap;

import java.io.IOException;

import org.eclipse.net4j.util.factory.Factory;
import org.eclipse.net4j.util.factory.ProductCreationException;

/** Creates {@link LDAPAuthenticator}s (product group org.eclipse.net4j.authenticators, type ldap). */
public class LDAPAuthenticatorFactory extends Factory {

	public static final String PRODUCT_GROUP = "org.eclipse.net4j.authenticators";

	public static final String TYPE = "ldap";

	public LDAPAuthenticatorFactory() {
		super(PRODUCT_GROUP, TYPE);
	}

	@Override
	public Object create(String description) throws ProductCreationException {
		return new LDAPAuthenticator(getConfigFromDescription(description));
	}

	/** Reads the LDAP properties file whose path is the description. */
	protected LDAPAuthenticatorConfig getConfigFromDescription(String description) throws ProductCreationException {
		try {
			return new LDAPAuthenticatorConfig(LDAPAuthenticatorConfig.load(description), "");
		} catch (IOException e) {
			throw new ProductCreationException("The LDAP configuration " + description + " could not be read", e);
		}
	}
}
