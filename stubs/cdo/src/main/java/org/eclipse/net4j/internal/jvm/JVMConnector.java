/* Stand-in for org.eclipse.net4j.internal.jvm.JVMClientConnector (Net4j): connects on activation to the JVM acceptor of its name. */
package org.eclipse.net4j.internal.jvm;

import org.eclipse.net4j.jvm.IJVMAcceptor;
import org.eclipse.net4j.jvm.IJVMConnector;
import org.eclipse.net4j.jvm.JVMUtil;
import org.eclipse.net4j.util.lifecycle.Lifecycle;

public class JVMConnector extends Lifecycle implements IJVMConnector {
	private final String name;

	private JVMServerConnector peer;

	public JVMConnector(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public IJVMAcceptor getAcceptor() {
		return peer == null ? null : peer.getAcceptor();
	}

	/** The server end of this connection. */
	public JVMServerConnector getPeer() {
		return peer;
	}

	@Override
	protected void doActivate() throws Exception {
		JVMAcceptor acceptor = JVMAcceptor.get(name);
		if (acceptor == null || !acceptor.isActive()) {
			throw new IllegalStateException("No JVM acceptor named " + name);
		}
		peer = acceptor.accept(this);
	}

	@Override
	protected void doDeactivate() throws Exception {
		if (peer != null) {
			peer.deactivate();
			peer = null;
		}
	}

	@Override
	public String toString() {
		return "JVMClientConnector[" + name + "]";
	}

	public static class Factory extends org.eclipse.net4j.util.factory.Factory {
		public Factory() {
			super(JVMUtil.CONNECTORS_PRODUCT_GROUP, JVMUtil.TYPE);
		}

		@Override
		public Object create(String description) {
			return new JVMConnector(description);
		}
	}
}
