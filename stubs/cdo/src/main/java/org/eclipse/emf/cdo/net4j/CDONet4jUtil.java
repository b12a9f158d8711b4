/* Stand-in for org.eclipse.emf.cdo.net4j.CDONet4jUtil (CDO). */
package org.eclipse.emf.cdo.net4j;

import org.eclipse.emf.cdo.internal.net4j.CDONet4jSessionConfigurationImpl;
import org.eclipse.net4j.util.container.IManagedContainer;

public final class CDONet4jUtil {
	private CDONet4jUtil() {
	}

	/** The client needs no factory of its own (sessions are opened through a configuration): nothing to register. */
	public static void prepareContainer(IManagedContainer container) {
		// This stub registers nothing in the container, unlike CDO, which registers its client
		// factories there.
		if (container == null) {
			throw new IllegalArgumentException("container");
		}
	}

	public static CDONet4jSessionConfiguration createNet4jSessionConfiguration() {
		return new CDONet4jSessionConfigurationImpl();
	}
}
