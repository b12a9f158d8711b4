/* Stand-in for org.eclipse.emf.cdo.common.branch.CDOBranch (CDO): a branch (only the main branch exists here). */
package org.eclipse.emf.cdo.common.branch;

public interface CDOBranch {
	int MAIN_BRANCH_ID = 0;

	int getID();

	String getName();

	boolean isMainBranch();

	/** The head of the branch (time stamp UNSPECIFIED_DATE). */
	CDOBranchPoint getHead();
}
