/* Stand-in for org.eclipse.emf.cdo.server.IStoreAccessor (CDO): access to a store for a session. */
package org.eclipse.emf.cdo.server;

public interface IStoreAccessor {
	IStore getStore();

	ISession getSession();
}
