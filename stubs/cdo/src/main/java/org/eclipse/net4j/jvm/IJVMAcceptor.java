/* Stand-in for org.eclipse.net4j.jvm.IJVMAcceptor (Net4j): an in-JVM acceptor, found by its name. */
package org.eclipse.net4j.jvm;

import org.eclipse.net4j.acceptor.IAcceptor;
import org.eclipse.net4j.util.container.IManagedContainer;

public interface IJVMAcceptor extends IAcceptor {
	String getName();

	/** The container the acceptor was created in, where the servers (repositories) it serves are found. */
	IManagedContainer getContainer();
}
