/* Stand-in for org.eclipse.emf.cdo.internal.net4j.CDONet4jSessionImpl (CDO): the client side of a session (in the JVM). */
package org.eclipse.emf.cdo.internal.net4j;

import org.eclipse.emf.cdo.internal.server.Session;
import org.eclipse.emf.cdo.net4j.CDONet4jSession;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;

public class CDONet4jSessionImpl implements CDONet4jSession {
	private final Session session;

	private final Options options = new Options() {
		private boolean generatedPackageEmulationEnabled;

		@Override
		public boolean isGeneratedPackageEmulationEnabled() {
			return generatedPackageEmulationEnabled;
		}

		@Override
		public void setGeneratedPackageEmulationEnabled(boolean enabled) {
			generatedPackageEmulationEnabled = enabled;
		}
	};

	CDONet4jSessionImpl(Session session) {
		this.session = session;
	}

	@Override
	public Options options() {
		return options;
	}

	@Override
	public String getUserID() {
		return session.getUserID();
	}

	@Override
	public CDOTransaction openTransaction() {
		return openTransaction(new ResourceSetImpl());
	}

	@Override
	public CDOTransaction openTransaction(ResourceSet resourceSet) {
		return session.openTransaction(resourceSet);
	}

	@Override
	public void close() {
		session.close();
	}

	@Override
	public boolean isClosed() {
		return session.isClosed();
	}

	@Override
	public String toString() {
		return "CDONet4jSession[" + session + "]";
	}
}
