/* Stand-in for org.eclipse.emf.cdo.common.commit.CDOCommitInfoHandler (CDO): called with commit infos. */
package org.eclipse.emf.cdo.common.commit;

public interface CDOCommitInfoHandler {
	void handleCommitInfo(CDOCommitInfo commitInfo);
}
