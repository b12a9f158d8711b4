/* Stand-in for org.eclipse.net4j.internal.jvm.JVMServerConnector (Net4j): the server end of a JVM connection. */
package org.eclipse.net4j.internal.jvm;

import org.eclipse.net4j.connector.IServerConnector;
import org.eclipse.net4j.jvm.IJVMAcceptor;
import org.eclipse.net4j.util.lifecycle.Lifecycle;

public class JVMServerConnector extends Lifecycle implements IServerConnector {
	private final JVMAcceptor acceptor;

	private final JVMConnector client;

	JVMServerConnector(JVMAcceptor acceptor, JVMConnector client) {
		this.acceptor = acceptor;
		this.client = client;
	}

	@Override
	public IJVMAcceptor getAcceptor() {
		return acceptor;
	}

	@Override
	protected void doDeactivate() throws Exception {
		acceptor.removeConnector(this);
		client.deactivate();
	}

	@Override
	public String toString() {
		return "JVMServerConnector[" + acceptor.getName() + "]";
	}
}
