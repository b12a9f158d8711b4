/* Stand-in for org.eclipse.emf.cdo.server.IRepository (CDO): a server repository: store, sessions, commit infos. */
package org.eclipse.emf.cdo.server;

import java.util.Map;

import org.eclipse.emf.cdo.common.CDOCommonRepository;
import org.eclipse.emf.cdo.common.commit.CDOCommitInfoManager;
import org.eclipse.net4j.util.lifecycle.ILifecycle;

public interface IRepository extends CDOCommonRepository, ILifecycle {
	Map<String, String> getProperties();

	IStore getStore();

	ISessionManager getSessionManager();

	CDOCommitInfoManager getCommitInfoManager();
}
