/* Stand-in for org.eclipse.emf.cdo.server.spi.security.InternalSecurityManager (CDO). */
package org.eclipse.emf.cdo.server.spi.security;

import org.eclipse.emf.cdo.server.IRepository;
import org.eclipse.emf.cdo.server.security.ISecurityManager;
import org.eclipse.net4j.util.lifecycle.ILifecycle;

public interface InternalSecurityManager extends ISecurityManager, ILifecycle {
	void setRepository(IRepository repository);

	/** Whether the user may change the resource node of this path and the objects it contains. */
	boolean isWritable(String userID, String resourcePath);
}
