/* Stand-in for org.eclipse.emf.cdo.spi.common.revision.InternalCDORevisionManager (CDO): reads object revisions. */
package org.eclipse.emf.cdo.spi.common.revision;

import org.eclipse.emf.cdo.common.branch.CDOBranchPoint;
import org.eclipse.emf.cdo.common.id.CDOID;

public interface InternalCDORevisionManager {
	/** The revision of the object at the branch point (the head only here), or null if no such object exists. */
	InternalCDORevision getRevision(CDOID id, CDOBranchPoint branchPoint, int referenceChunk, int prefetchDepth, boolean loadOnDemand);
}
