/* Stand-in for org.eclipse.emf.cdo.server.db.IDBStore (CDO DB store): a store kept in a JDBC database. */
package org.eclipse.emf.cdo.server.db;

import org.eclipse.emf.cdo.server.IStore;

public interface IDBStore extends IStore {
	IIDHandler getIDHandler();
}
