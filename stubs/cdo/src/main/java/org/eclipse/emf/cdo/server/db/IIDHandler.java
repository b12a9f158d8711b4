/* Stand-in for org.eclipse.emf.cdo.server.db.IIDHandler (CDO DB store): the object ids of a DB store. */
package org.eclipse.emf.cdo.server.db;

import org.eclipse.emf.cdo.common.id.CDOID;

public interface IIDHandler {
	CDOID getLastObjectID();
}
