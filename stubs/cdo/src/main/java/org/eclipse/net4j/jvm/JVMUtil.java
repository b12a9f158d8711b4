/* Stand-in for org.eclipse.net4j.jvm.JVMUtil (Net4j): JVM acceptors and connectors of a container. */
package org.eclipse.net4j.jvm;

import org.eclipse.net4j.internal.jvm.JVMAcceptor;
import org.eclipse.net4j.internal.jvm.JVMConnector;
import org.eclipse.net4j.util.container.IManagedContainer;

public final class JVMUtil {
	public static final String ACCEPTORS_PRODUCT_GROUP = "org.eclipse.net4j.acceptors";

	public static final String CONNECTORS_PRODUCT_GROUP = "org.eclipse.net4j.connectors";

	public static final String TYPE = "jvm";

	private JVMUtil() {
	}

	public static void prepareContainer(IManagedContainer container) {
		container.registerFactory(new JVMAcceptor.Factory());
		container.registerFactory(new JVMConnector.Factory());
	}

	public static IJVMAcceptor getAcceptor(IManagedContainer container, String name) {
		return (IJVMAcceptor) container.getElement(ACCEPTORS_PRODUCT_GROUP, TYPE, name);
	}

	public static IJVMConnector getConnector(IManagedContainer container, String name) {
		return (IJVMConnector) container.getElement(CONNECTORS_PRODUCT_GROUP, TYPE, name);
	}
}
