/* Stand-in for org.eclipse.emf.cdo.internal.server.Repository (CDO): a repository on a store, with its session manager and
   commit-info manager; INITIAL until activated, then ONLINE, OFFLINE once deactivated. Only the main branch exists. */
package org.eclipse.emf.cdo.internal.server;

import java.util.Collections;
import java.util.Map;

import org.eclipse.emf.cdo.common.branch.CDOBranch;
import org.eclipse.emf.cdo.common.branch.CDOBranchPoint;
import org.eclipse.emf.cdo.common.commit.CDOCommitInfo;
import org.eclipse.emf.cdo.common.id.CDOID;
import org.eclipse.emf.cdo.common.id.CDOIDUtil;
import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.cdo.spi.common.branch.InternalCDOBranchManager;
import org.eclipse.emf.cdo.spi.common.revision.InternalCDORevisionManager;
import org.eclipse.emf.cdo.spi.server.InternalRepository;
import org.eclipse.emf.cdo.spi.server.Store;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.cdo.util.CommitException;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.net4j.util.lifecycle.Lifecycle;

public class Repository extends Lifecycle implements InternalRepository {
	public static final String SYSTEM_USER_ID = "CDO_SYSTEM";

	private final String name;

	private final Map<String, String> properties;

	private final Store store;

	private final SessionManager sessionManager = new SessionManager(this);

	private final CommitInfoManager commitInfoManager = new CommitInfoManager(this);

	private final CDOBranch mainBranch = new MainBranch();

	private final InternalCDOBranchManager branchManager = () -> mainBranch;

	/**
	 * The lambda ignores the branch point, chunk size, depth and loadOnDemand and returns the
	 * store's current revision for the ID, while CDO resolves the revision valid at the given
	 * branch point.
	 */
	private final InternalCDORevisionManager revisionManager = (id, branchPoint, chunk, depth, loadOnDemand) -> getStore()
			.getRevision(CDOIDUtil.getLong(id));

	private volatile State state = State.INITIAL;

	public Repository(String name, Store store, Map<String, String> properties) {
		this.name = name;
		this.store = store;
		this.properties = Collections.unmodifiableMap(properties);
		store.setRepository(this);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Map<String, String> getProperties() {
		return properties;
	}

	@Override
	public State getState() {
		return state;
	}

	@Override
	public long getCreationTime() {
		return store.getCreationTime();
	}

	@Override
	public boolean isSupportingAudits() {
		return Boolean.parseBoolean(properties.get("supportingAudits"));
	}

	@Override
	public boolean isSupportingBranches() {
		return Boolean.parseBoolean(properties.get("supportingBranches"));
	}

	@Override
	public Store getStore() {
		return store;
	}

	@Override
	public SessionManager getSessionManager() {
		return sessionManager;
	}

	@Override
	public CommitInfoManager getCommitInfoManager() {
		return commitInfoManager;
	}

	@Override
	public InternalCDOBranchManager getBranchManager() {
		return branchManager;
	}

	@Override
	public InternalCDORevisionManager getRevisionManager() {
		return revisionManager;
	}

	@Override
	public CDOID getRootResourceID() {
		return CDOIDUtil.createLong(store.getRootID());
	}

	@Override
	public CDOTransaction openSystemTransaction() {
		checkActive();
		return new Session(sessionManager, 0, SYSTEM_USER_ID, null).openTransaction(null);
	}

	/** Commits a transaction's content and calls the commit info handlers; null if nothing changed. */
	CDOCommitInfo commit(String userID, String comment, CDOResource root, Map<EObject, Long> ids, long baseTime) throws CommitException {
		checkActive();
		CDOCommitInfo info = store.commit(userID, comment, root, ids, baseTime);
		if (info != null) {
			commitInfoManager.notifyHandlers(info);
		}
		return info;
	}

	@Override
	protected void doActivate() throws Exception {
		store.activate();
		sessionManager.activate();
		state = State.ONLINE;
	}

	@Override
	protected void doDeactivate() throws Exception {
		if (state == State.ONLINE) {
			state = State.OFFLINE; // a failed activation leaves the repository INITIAL
		}
		try {
			sessionManager.deactivate();
		} finally {
			store.deactivate();
		}
	}

	@Override
	public String toString() {
		return "Repository[" + name + "]";
	}

	private final class MainBranch implements CDOBranch {
		@Override
		public int getID() {
			return MAIN_BRANCH_ID;
		}

		@Override
		public String getName() {
			return "MAIN";
		}

		@Override
		public boolean isMainBranch() {
			return true;
		}

		@Override
		public CDOBranchPoint getHead() {
			return new CDOBranchPoint() {
				@Override
				public CDOBranch getBranch() {
					return MainBranch.this;
				}

				@Override
				public long getTimeStamp() {
					return UNSPECIFIED_DATE;
				}
			};
		}

		@Override
		public String toString() {
			return "Branch[MAIN]";
		}
	}
}
