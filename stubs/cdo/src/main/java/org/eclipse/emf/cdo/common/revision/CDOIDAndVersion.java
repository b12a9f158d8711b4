/* Stand-in for org.eclipse.emf.cdo.common.revision.CDOIDAndVersion (CDO). */
package org.eclipse.emf.cdo.common.revision;

import org.eclipse.emf.cdo.common.id.CDOID;

public interface CDOIDAndVersion {
	CDOID getID();

	int getVersion();
}
