/* Stand-in for org.eclipse.emf.cdo.common.revision.CDORevisionKey (CDO): an object version in a branch. */
package org.eclipse.emf.cdo.common.revision;

import org.eclipse.emf.cdo.common.branch.CDOBranch;

public interface CDORevisionKey extends CDOIDAndVersion {
	CDOBranch getBranch();
}
