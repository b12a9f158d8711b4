/* Stand-in for org.eclipse.emf.cdo.server.IView (CDO): a view (here: a transaction) opened in a session. */
package org.eclipse.emf.cdo.server;

public interface IView {
	ISession getSession();

	boolean isClosed();
}
