/* Stand-in for org.eclipse.emf.cdo.internal.common.commit.CDOCommitInfoImpl (CDO): a stored commit of the main branch. */
package org.eclipse.emf.cdo.internal.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.cdo.common.branch.CDOBranch;
import org.eclipse.emf.cdo.common.commit.CDOCommitInfo;
import org.eclipse.emf.cdo.common.commit.CDOCommitInfoManager;
import org.eclipse.emf.cdo.common.id.CDOID;
import org.eclipse.emf.cdo.common.id.CDOIDUtil;
import org.eclipse.emf.cdo.common.revision.CDOIDAndVersion;
import org.eclipse.emf.cdo.common.revision.CDORevisionKey;
import org.eclipse.emf.cdo.spi.server.InternalRepository;
import org.eclipse.emf.cdo.spi.server.Store.CommitData;

public class CommitInfo implements CDOCommitInfo {
	private final InternalRepository repository;

	private final CommitData data;

	private final long previousTimeStamp;

	private final List<CDOIDAndVersion> newObjects = new ArrayList<>();

	private final List<CDORevisionKey> changedObjects = new ArrayList<>();

	private final List<CDOIDAndVersion> detachedObjects = new ArrayList<>();

	/** Builds the commit info and updates the versions of its objects (new: 1, changed or detached: one more). */
	public CommitInfo(InternalRepository repository, CommitData data, long previousTimeStamp, Map<Long, Integer> versions) {
		this.repository = repository;
		this.data = data;
		this.previousTimeStamp = previousTimeStamp;
		for (long id : data.newIDs) {
			versions.put(id, 1);
			newObjects.add(key(id, 1));
		}
		for (long id : data.changedIDs) {
			int version = versions.merge(id, 1, Integer::sum);
			changedObjects.add(key(id, version));
		}
		for (long id : data.detachedIDs) {
			Integer version = versions.remove(id);
			detachedObjects.add(key(id, version == null ? 1 : version + 1));
		}
	}

	private Key key(long id, int version) {
		return new Key(CDOIDUtil.createLong(id), version);
	}

	/**
	 * Always the main branch in this stub, while a CDO commit info reports the branch the commit
	 * was made on.
	 */
	@Override
	public CDOBranch getBranch() {
		return repository.getBranchManager().getMainBranch();
	}

	@Override
	public long getTimeStamp() {
		return data.time;
	}

	@Override
	public long getPreviousTimeStamp() {
		return previousTimeStamp;
	}

	@Override
	public CDOCommitInfoManager getCommitInfoManager() {
		return repository.getCommitInfoManager();
	}

	@Override
	public String getUserID() {
		return data.userID;
	}

	@Override
	public String getComment() {
		return data.comment;
	}

	@Override
	public List<CDOIDAndVersion> getNewObjects() {
		return newObjects;
	}

	@Override
	public List<CDORevisionKey> getChangedObjects() {
		return changedObjects;
	}

	@Override
	public List<CDOIDAndVersion> getDetachedObjects() {
		return detachedObjects;
	}

	@Override
	public String toString() {
		return "CommitInfo[" + data.time + ", " + data.userID + ", " + data.comment + "]";
	}

	private final class Key implements CDORevisionKey {
		private final CDOID id;

		private final int version;

		Key(CDOID id, int version) {
			this.id = id;
			this.version = version;
		}

		@Override
		public CDOID getID() {
			return id;
		}

		@Override
		public int getVersion() {
			return version;
		}

		@Override
		public CDOBranch getBranch() {
			return CommitInfo.this.getBranch();
		}

		@Override
		public String toString() {
			return id + "v" + version;
		}
	}
}
