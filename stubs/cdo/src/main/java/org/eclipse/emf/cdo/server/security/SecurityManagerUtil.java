/* Stand-in for org.eclipse.emf.cdo.server.security.SecurityManagerUtil (CDO). */
package org.eclipse.emf.cdo.server.security;

import org.eclipse.emf.cdo.server.IRepository;
import org.eclipse.emf.cdo.server.internal.security.SecurityManager;

public final class SecurityManagerUtil {
	private SecurityManagerUtil() {
	}

	/** The active security manager of the repository, or null. */
	public static ISecurityManager getSecurityManager(IRepository repository) {
		return SecurityManager.get(repository);
	}
}
