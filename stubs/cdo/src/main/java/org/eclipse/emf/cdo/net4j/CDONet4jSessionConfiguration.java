/* Stand-in for org.eclipse.emf.cdo.net4j.CDONet4jSessionConfiguration (CDO): connector, repository and credentials of a session to open. */
package org.eclipse.emf.cdo.net4j;

import org.eclipse.net4j.connector.IConnector;
import org.eclipse.net4j.util.security.IPasswordCredentialsProvider;

public interface CDONet4jSessionConfiguration {
	void setConnector(IConnector connector);

	void setRepositoryName(String repositoryName);

	void setCredentialsProvider(IPasswordCredentialsProvider credentialsProvider);

	/** @throws SecurityException when the repository refuses the credentials. */
	CDONet4jSession openNet4jSession();
}
