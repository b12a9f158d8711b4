/* Stand-in for org.eclipse.emf.cdo.spi.server.InternalSessionManager (CDO): opens authenticated sessions. */
package org.eclipse.emf.cdo.spi.server;

import org.eclipse.emf.cdo.server.ISessionManager;
import org.eclipse.net4j.util.security.IPasswordCredentials;

public interface InternalSessionManager extends ISessionManager {
	@Override
	InternalSession[] getSessions();

	/** @throws SecurityException when the authenticator refuses the credentials. */
	InternalSession openSession(IPasswordCredentials credentials, ISessionProtocol protocol);
}
