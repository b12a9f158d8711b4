/* Stand-in for org.eclipse.emf.cdo.spi.server.ISessionProtocol (CDO): the protocol a server session talks through. */
package org.eclipse.emf.cdo.spi.server;

public interface ISessionProtocol {
}
