/* Stand-in for org.eclipse.emf.cdo.server.spi.security.SecurityManagerFactory (CDO): base of the factories of security
   managers; the description is the realm path given in the repository's securityManager element. */
package org.eclipse.emf.cdo.server.spi.security;

import org.eclipse.net4j.util.factory.Factory;

public abstract class SecurityManagerFactory extends Factory {
	public static final String PRODUCT_GROUP = "org.eclipse.emf.cdo.server.security.managers";

	protected SecurityManagerFactory(String type) {
		super(PRODUCT_GROUP, type);
	}
}
