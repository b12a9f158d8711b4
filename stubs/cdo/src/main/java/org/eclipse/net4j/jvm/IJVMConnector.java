/* Stand-in for org.eclipse.net4j.jvm.IJVMConnector (Net4j): an in-JVM client connector. */
package org.eclipse.net4j.jvm;

import org.eclipse.net4j.connector.IConnector;

public interface IJVMConnector extends IConnector {
	String getName();

	/** The acceptor this connector is connected to (active connectors only). */
	IJVMAcceptor getAcceptor();
}
