/* Stand-in for org.eclipse.net4j.connector.IServerConnector (Net4j): the server end of a connection, made by an acceptor. */
package org.eclipse.net4j.connector;

import org.eclipse.net4j.acceptor.IAcceptor;

public interface IServerConnector extends IConnector {
	IAcceptor getAcceptor();
}
