/* Stand-in for org.eclipse.emf.cdo.common.commit.CDOCommitInfoManager (CDO): the stored commit infos of a repository and
   the handlers called on each new commit. */
package org.eclipse.emf.cdo.common.commit;

import org.eclipse.emf.cdo.common.CDOCommonRepository;
import org.eclipse.emf.cdo.common.branch.CDOBranch;

public interface CDOCommitInfoManager {
	CDOCommonRepository getRepository();

	void addCommitInfoHandler(CDOCommitInfoHandler handler);

	void removeCommitInfoHandler(CDOCommitInfoHandler handler);

	/** Hands the commit infos of the branch (all branches if null) between the two times, both included, in time order;
	    an endTime of UNSPECIFIED_DATE means up to the head. */
	void getCommitInfos(CDOBranch branch, long startTime, long endTime, CDOCommitInfoHandler handler);

	/** The commit info of this time, or null. */
	CDOCommitInfo getCommitInfo(long timeStamp);

	/** The time of the last commit of the branch, or UNSPECIFIED_DATE if there is none. */
	long getLastCommitOfBranch(CDOBranch branch, boolean loadOnDemand);
}
