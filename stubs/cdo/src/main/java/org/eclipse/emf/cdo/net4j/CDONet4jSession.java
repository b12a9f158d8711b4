/* Stand-in for org.eclipse.emf.cdo.net4j.CDONet4jSession (CDO): a client session over Net4j. */
package org.eclipse.emf.cdo.net4j;

import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.ecore.resource.ResourceSet;

public interface CDONet4jSession {
	interface Options {
		boolean isGeneratedPackageEmulationEnabled();

		void setGeneratedPackageEmulationEnabled(boolean enabled);
	}

	Options options();

	String getUserID();

	CDOTransaction openTransaction();

	CDOTransaction openTransaction(ResourceSet resourceSet);

	void close();

	boolean isClosed();
}
