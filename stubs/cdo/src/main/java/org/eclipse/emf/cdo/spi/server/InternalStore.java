/* Stand-in for org.eclipse.emf.cdo.spi.server.InternalStore (CDO). */
package org.eclipse.emf.cdo.spi.server;

import org.eclipse.emf.cdo.server.ISession;
import org.eclipse.emf.cdo.server.IStore;
import org.eclipse.emf.cdo.server.IStoreAccessor;
import org.eclipse.net4j.util.lifecycle.ILifecycle;

public interface InternalStore extends IStore, ILifecycle {
	@Override
	InternalRepository getRepository();

	void setRepository(InternalRepository repository);

	IStoreAccessor getReader(ISession session);
}
