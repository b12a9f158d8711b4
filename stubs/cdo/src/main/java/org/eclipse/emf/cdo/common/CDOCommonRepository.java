/* Stand-in for org.eclipse.emf.cdo.common.CDOCommonRepository (CDO): what clients and servers know of a repository. */
package org.eclipse.emf.cdo.common;

public interface CDOCommonRepository {
	enum State {
		INITIAL, ONLINE, OFFLINE
	}

	String getName();

	State getState();

	long getCreationTime();

	boolean isSupportingAudits();

	boolean isSupportingBranches();
}
