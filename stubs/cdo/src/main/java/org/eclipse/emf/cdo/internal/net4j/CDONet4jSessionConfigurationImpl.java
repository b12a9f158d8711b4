/* Stand-in for org.eclipse.emf.cdo.internal.net4j.CDONet4jSessionConfigurationImpl (CDO): opens a session through a JVM
   connector on the repository of that name in the container of the connector's acceptor; the repository's session
   manager checks the credentials. */
package org.eclipse.emf.cdo.internal.net4j;

import org.eclipse.emf.cdo.internal.server.Session;
import org.eclipse.emf.cdo.net4j.CDONet4jSession;
import org.eclipse.emf.cdo.net4j.CDONet4jSessionConfiguration;
import org.eclipse.emf.cdo.server.CDOServerUtil;
import org.eclipse.emf.cdo.server.internal.net4j.protocol.CDOServerProtocol;
import org.eclipse.emf.cdo.spi.server.InternalRepository;
import org.eclipse.net4j.connector.IConnector;
import org.eclipse.net4j.internal.jvm.JVMConnector;
import org.eclipse.net4j.util.security.IPasswordCredentialsProvider;

public class CDONet4jSessionConfigurationImpl implements CDONet4jSessionConfiguration {
	private IConnector connector;

	private String repositoryName;

	private IPasswordCredentialsProvider credentialsProvider;

	@Override
	public void setConnector(IConnector connector) {
		this.connector = connector;
	}

	@Override
	public void setRepositoryName(String repositoryName) {
		this.repositoryName = repositoryName;
	}

	@Override
	public void setCredentialsProvider(IPasswordCredentialsProvider credentialsProvider) {
		this.credentialsProvider = credentialsProvider;
	}

	@Override
	public CDONet4jSession openNet4jSession() {
		// This stub accepts only an active JVM connector and calls the repository's session
		// manager directly in the same JVM, while CDO itself opens the session through the Net4j
		// protocol over any connector type, TCP included.
		if (!(connector instanceof JVMConnector) || !connector.isActive()) {
			throw new IllegalStateException("An active JVM connector is needed: " + connector);
		}
		JVMConnector jvmConnector = (JVMConnector) connector;
		InternalRepository repository = null;
		for (Object element : jvmConnector.getAcceptor().getContainer().getElements(CDOServerUtil.REPOSITORIES_PRODUCT_GROUP)) {
			if (element instanceof InternalRepository && ((InternalRepository) element).getName().equals(repositoryName)
					&& ((InternalRepository) element).isActive()) {
				repository = (InternalRepository) element;
			}
		}
		if (repository == null) {
			throw new IllegalStateException("Repository not found: " + repositoryName);
		}
		Session session = (Session) repository.getSessionManager().openSession(credentialsProvider == null ? null : credentialsProvider.getCredentials(),
				new CDOServerProtocol(jvmConnector.getPeer()));
		return new CDONet4jSessionImpl(session);
	}
}
