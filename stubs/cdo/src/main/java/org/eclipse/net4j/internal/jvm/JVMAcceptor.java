/* Stand-in for org.eclipse.net4j.internal.jvm.JVMAcceptor (Net4j): registers itself by name while active, accepts JVM connectors. */
package org.eclipse.net4j.internal.jvm;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.net4j.jvm.IJVMAcceptor;
import org.eclipse.net4j.jvm.JVMUtil;
import org.eclipse.net4j.util.container.IManagedContainer;
import org.eclipse.net4j.util.lifecycle.Lifecycle;

public class JVMAcceptor extends Lifecycle implements IJVMAcceptor {
	private static final Map<String, JVMAcceptor> ACCEPTORS = new ConcurrentHashMap<>();

	private final String name;

	private final IManagedContainer container;

	private final List<JVMServerConnector> connectors = new CopyOnWriteArrayList<>();

	public JVMAcceptor(String name, IManagedContainer container) {
		this.name = name;
		this.container = container;
	}

	static JVMAcceptor get(String name) {
		return ACCEPTORS.get(name);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public IManagedContainer getContainer() {
		return container;
	}

	JVMServerConnector accept(JVMConnector client) {
		JVMServerConnector connector = new JVMServerConnector(this, client);
		connector.activate();
		connectors.add(connector);
		return connector;
	}

	void removeConnector(JVMServerConnector connector) {
		connectors.remove(connector);
	}

	@Override
	protected void doActivate() throws Exception {
		if (ACCEPTORS.putIfAbsent(name, this) != null) {
			throw new IllegalStateException("Duplicate JVM acceptor: " + name);
		}
	}

	@Override
	protected void doDeactivate() throws Exception {
		for (JVMServerConnector connector : connectors) {
			connector.deactivate();
		}
		ACCEPTORS.remove(name, this);
	}

	@Override
	public String toString() {
		return "JVMAcceptor[" + name + "]";
	}

	/** Creates acceptors in the container that holds this factory. */
	public static class Factory extends org.eclipse.net4j.util.factory.Factory implements IManagedContainer.ContainerAware {
		private IManagedContainer container;

		public Factory() {
			super(JVMUtil.ACCEPTORS_PRODUCT_GROUP, JVMUtil.TYPE);
		}

		@Override
		public void setManagedContainer(IManagedContainer container) {
			this.container = container;
		}

		@Override
		public Object create(String description) {
			return new JVMAcceptor(description, container);
		}
	}
}
