/* Stand-in for org.eclipse.emf.cdo.spi.server.InternalSession (CDO). */
package org.eclipse.emf.cdo.spi.server;

import org.eclipse.emf.cdo.server.ISession;

public interface InternalSession extends ISession {
	ISessionProtocol getProtocol();
}
