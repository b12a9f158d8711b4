/* Stand-in for org.eclipse.net4j.util.container.ContainerUtil (Net4j): creates plain managed containers. */
package org.eclipse.net4j.util.container;

public final class ContainerUtil {
	private ContainerUtil() {
	}

	public static IManagedContainer createContainer() {
		return new ManagedContainer();
	}
}
