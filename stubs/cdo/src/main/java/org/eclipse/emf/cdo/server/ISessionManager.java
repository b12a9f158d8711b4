/* Stand-in for org.eclipse.emf.cdo.server.ISessionManager (CDO): the sessions of a repository (a container firing
   added/removed events) and the authenticator that checks the credentials of new sessions. */
package org.eclipse.emf.cdo.server;

import org.eclipse.net4j.util.container.IContainer;
import org.eclipse.net4j.util.security.IAuthenticator;

public interface ISessionManager extends IContainer<ISession> {
	IRepository getRepository();

	ISession[] getSessions();

	IAuthenticator getAuthenticator();

	void setAuthenticator(IAuthenticator authenticator);
}
