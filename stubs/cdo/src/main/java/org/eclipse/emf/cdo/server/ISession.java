/* Stand-in for org.eclipse.emf.cdo.server.ISession (CDO): a client session of a repository. */
package org.eclipse.emf.cdo.server;

public interface ISession {
	int getSessionID();

	String getUserID();

	IView[] getViews();

	ISessionManager getManager();

	boolean isClosed();

	void close();
}
