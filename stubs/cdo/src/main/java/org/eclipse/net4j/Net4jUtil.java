/* Stand-in for org.eclipse.net4j.Net4jUtil (Net4j): prepares containers for Net4j (the JVM transport registers its own factories). */
package org.eclipse.net4j;

import org.eclipse.net4j.util.container.IManagedContainer;

public final class Net4jUtil {
	private Net4jUtil() {
	}

	/** Net4j's core needs no factory of its own here: nothing to register. */
	public static void prepareContainer(IManagedContainer container) {
		// This stub only checks for null; Net4j registers its core factories here.
		if (container == null) {
			throw new IllegalArgumentException("container");
		}
	}
}
