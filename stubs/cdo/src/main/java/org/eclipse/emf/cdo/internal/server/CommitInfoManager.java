/* Stand-in for org.eclipse.emf.cdo.internal.common.commit.CDOCommitInfoManagerImpl (CDO): the commit infos of a repository's store. */
package org.eclipse.emf.cdo.internal.server;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.emf.cdo.common.CDOCommonRepository;
import org.eclipse.emf.cdo.common.branch.CDOBranch;
import org.eclipse.emf.cdo.common.branch.CDOBranchPoint;
import org.eclipse.emf.cdo.common.commit.CDOCommitInfo;
import org.eclipse.emf.cdo.common.commit.CDOCommitInfoHandler;
import org.eclipse.emf.cdo.common.commit.CDOCommitInfoManager;
import org.eclipse.emf.cdo.spi.server.InternalRepository;
import org.eclipse.emf.cdo.spi.server.Store;

public class CommitInfoManager implements CDOCommitInfoManager {
	private final InternalRepository repository;

	private final List<CDOCommitInfoHandler> handlers = new CopyOnWriteArrayList<>();

	public CommitInfoManager(InternalRepository repository) {
		this.repository = repository;
	}

	@Override
	public CDOCommonRepository getRepository() {
		return repository;
	}

	@Override
	public void addCommitInfoHandler(CDOCommitInfoHandler handler) {
		handlers.add(handler);
	}

	@Override
	public void removeCommitInfoHandler(CDOCommitInfoHandler handler) {
		handlers.remove(handler);
	}

	/** Calls the handlers with a new commit info. */
	public void notifyHandlers(CDOCommitInfo commitInfo) {
		for (CDOCommitInfoHandler handler : handlers) {
			handler.handleCommitInfo(commitInfo);
		}
	}

	@Override
	public void getCommitInfos(CDOBranch branch, long startTime, long endTime, CDOCommitInfoHandler handler) {
		// The branch argument is ignored here, so every stored commit in the time range is passed
		// on, while CDO limits the infos to the given branch when it is not null.
		for (CDOCommitInfo info : ((Store) repository.getStore()).getCommitInfos()) {
			long time = info.getTimeStamp();
			if (time >= startTime && (endTime == CDOBranchPoint.UNSPECIFIED_DATE || time <= endTime)) {
				handler.handleCommitInfo(info);
			}
		}
	}

	@Override
	public CDOCommitInfo getCommitInfo(long timeStamp) {
		CDOCommitInfo[] result = new CDOCommitInfo[1];
		getCommitInfos(null, timeStamp, timeStamp, info -> result[0] = info);
		return result[0];
	}

	@Override
	public long getLastCommitOfBranch(CDOBranch branch, boolean loadOnDemand) {
		return ((Store) repository.getStore()).getLastCommitTime();
	}
}
