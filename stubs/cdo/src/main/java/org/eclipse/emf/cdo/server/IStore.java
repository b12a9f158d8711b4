/* Stand-in for org.eclipse.emf.cdo.server.IStore (CDO): where a repository keeps its content. */
package org.eclipse.emf.cdo.server;

public interface IStore {
	String getType();

	IRepository getRepository();
}
