/* Stand-in for org.eclipse.emf.cdo.common.commit.CDOCommitInfo (CDO): one commit with its user, comment and changed objects. */
package org.eclipse.emf.cdo.common.commit;

import java.util.List;

import org.eclipse.emf.cdo.common.branch.CDOBranchPoint;
import org.eclipse.emf.cdo.common.revision.CDOIDAndVersion;
import org.eclipse.emf.cdo.common.revision.CDORevisionKey;

public interface CDOCommitInfo extends CDOBranchPoint {
	CDOCommitInfoManager getCommitInfoManager();

	long getPreviousTimeStamp();

	String getUserID();

	String getComment();

	List<CDOIDAndVersion> getNewObjects();

	List<CDORevisionKey> getChangedObjects();

	List<CDOIDAndVersion> getDetachedObjects();
}
