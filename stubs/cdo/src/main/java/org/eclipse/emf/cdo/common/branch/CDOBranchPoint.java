/* Stand-in for org.eclipse.emf.cdo.common.branch.CDOBranchPoint (CDO): a time in a branch (UNSPECIFIED_DATE = head). */
package org.eclipse.emf.cdo.common.branch;

public interface CDOBranchPoint {
	long UNSPECIFIED_DATE = 0L;

	CDOBranch getBranch();

	long getTimeStamp();
}
