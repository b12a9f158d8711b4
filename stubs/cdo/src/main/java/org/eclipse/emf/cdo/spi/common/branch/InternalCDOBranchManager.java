/* Stand-in for org.eclipse.emf.cdo.spi.common.branch.InternalCDOBranchManager (CDO): the branches of a repository. */
package org.eclipse.emf.cdo.spi.common.branch;

import org.eclipse.emf.cdo.common.branch.CDOBranch;

public interface InternalCDOBranchManager {
	CDOBranch getMainBranch();
}
