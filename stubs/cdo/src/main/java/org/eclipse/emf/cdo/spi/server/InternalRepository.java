/* Stand-in for org.eclipse.emf.cdo.spi.server.InternalRepository (CDO). */
package org.eclipse.emf.cdo.spi.server;

import org.eclipse.emf.cdo.common.id.CDOID;
import org.eclipse.emf.cdo.server.IRepository;
import org.eclipse.emf.cdo.spi.common.branch.InternalCDOBranchManager;
import org.eclipse.emf.cdo.spi.common.revision.InternalCDORevisionManager;
import org.eclipse.emf.cdo.transaction.CDOTransaction;

public interface InternalRepository extends IRepository {
	@Override
	InternalStore getStore();

	@Override
	InternalSessionManager getSessionManager();

	InternalCDOBranchManager getBranchManager();

	InternalCDORevisionManager getRevisionManager();

	CDOID getRootResourceID();

	/** A server-side transaction of the system user (CDO_SYSTEM), bypassing authentication and permissions. */
	CDOTransaction openSystemTransaction();
}
