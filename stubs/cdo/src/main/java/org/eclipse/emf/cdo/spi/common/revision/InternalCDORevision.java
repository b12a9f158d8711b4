/* Stand-in for org.eclipse.emf.cdo.spi.common.revision.InternalCDORevision (CDO): the stored state of one object;
   references are given as CDOIDs (many-valued ones as a CDOList). */
package org.eclipse.emf.cdo.spi.common.revision;

import org.eclipse.emf.cdo.common.id.CDOID;
import org.eclipse.emf.cdo.common.revision.CDOIDAndVersion;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;

public interface InternalCDORevision extends CDOIDAndVersion {
	@Override
	CDOID getID();

	EClass getEClass();

	Object getValue(EStructuralFeature feature);

	boolean isResourceNode();

	boolean isResourceFolder();

	boolean isResource();
}
