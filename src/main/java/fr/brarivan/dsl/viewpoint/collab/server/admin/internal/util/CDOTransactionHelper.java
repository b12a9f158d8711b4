/*
 * Opens, on first request, an in-JVM Net4j container, a CDO session to the named repository logged
 * in as the WEB_ADMIN user, and one transaction. All three are kept in fields so that later calls
 * reuse them. commitTransaction commits that transaction; disposeTransaction closes all three,
 * after which getOrCreateTransaction opens a fresh set.
 */
package fr.brarivan.dsl.viewpoint.collab.server.admin.internal.util;

import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.OM;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.security.SpecialUserUtil;

import java.text.SimpleDateFormat;
import java.util.Optional;

import org.eclipse.emf.cdo.net4j.CDONet4jSession;
import org.eclipse.emf.cdo.net4j.CDONet4jSessionConfiguration;
import org.eclipse.emf.cdo.net4j.CDONet4jUtil;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.cdo.util.CommitException;
import org.eclipse.emf.cdo.util.ConcurrentAccessException;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.net4j.Net4jUtil;
import org.eclipse.net4j.jvm.IJVMConnector;
import org.eclipse.net4j.jvm.JVMUtil;
import org.eclipse.net4j.util.container.ContainerUtil;
import org.eclipse.net4j.util.container.IManagedContainer;
import org.eclipse.net4j.util.security.IPasswordCredentials;
import org.eclipse.net4j.util.security.IPasswordCredentialsProvider;
import org.eclipse.net4j.util.security.PasswordCredentials;

public final class CDOTransactionHelper {
	/**
	 * Logged together with the CommitException by commitTransaction before the exception is
	 * rethrown.
	 */
	public static final String COMMIT_ERROR_MESSAGE = "Something unexpected happened while committing the transaction.";

	/**
	 * Set last, once the whole chain has opened; its null check is the guard for lazy creation.
	 */
	private CDOTransaction transaction;

	private IManagedContainer container;

	private CDONet4jSession cdoNet4jSession;

	public CDOTransactionHelper() {
	}

	/**
	 * After the first success the cached transaction is returned and repositoryName is ignored, so
	 * a helper stays bound to its first repository until disposeTransaction is called.
	 */
	public CDOTransaction getOrCreateTransaction(String repositoryName) {

		if (transaction == null) {
			IManagedContainer createdContainer = ContainerUtil.createContainer();
			Net4jUtil.prepareContainer(createdContainer);
			JVMUtil.prepareContainer(createdContainer);
			CDONet4jUtil.prepareContainer(createdContainer);
			createdContainer.activate();
			// Kept at once, so that what is opened is released even when the session or the transaction
			// cannot be opened.
			container = createdContainer;
			try {
				// Connects in-process, over the Net4j JVM transport, to the acceptor named
				// default.
				IJVMConnector connector = JVMUtil.getConnector(createdContainer, "default");
				CDONet4jSessionConfiguration sessionConfiguration = CDONet4jUtil.createNet4jSessionConfiguration();
				sessionConfiguration.setConnector(connector);
				sessionConfiguration.setRepositoryName(repositoryName);

				// The pass phrase is computed each time the session asks for credentials, not when
				// the configuration is built.
				sessionConfiguration.setCredentialsProvider(new IPasswordCredentialsProvider() {
					@Override
					public boolean isInteractive() {
						return false;
					}

					@Override
					public IPasswordCredentials getCredentials() {
						return new PasswordCredentials(SpecialUserUtil.WEB_ADMIN,
								getPassPhrase(repositoryName));
					}
				});

				CDONet4jSession openedNet4jSession = sessionConfiguration.openNet4jSession();
				cdoNet4jSession = openedNet4jSession;
				// Ensures that Package initialization code is called in the
				// consumer of the CDO repository.
				openedNet4jSession.options().setGeneratedPackageEmulationEnabled(true);
				transaction = openedNet4jSession.openTransaction(new ResourceSetImpl());
			} catch (RuntimeException e) {
				disposeTransaction();
				throw e;
			}
			// Reached only for a newly opened transaction; the comment is attached to its commits.
			transaction.setCommitComment("[REST Admin]");
		}

		return transaction;
	}

	/**
	 * Builds the pass phrase of the <code>WEB_ADMIN</code> user on a repository; it changes every day.
	 * 
	 * @param repositoryName
	 *            the repository name
	 * @return the pass phrase
	 */
	public static String getPassPhrase(String repositoryName) {
		// A new formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe. It
		// formats the current time in the default time zone and locale, so repository demo gives
		// demo_<formatted time>_WEB_ADMIN.
		SimpleDateFormat sdf = new SimpleDateFormat( "wwyyyyZZMMGdd" );
		return repositoryName + "_"
				+ sdf.format(System.currentTimeMillis()) + "_WEB_ADMIN";
	}

	/**
	 * Does nothing without an open transaction. ConcurrentAccessException extends CommitException,
	 * so it is logged too.
	 */
	public void commitTransaction() throws ConcurrentAccessException, CommitException {
		if (transaction != null) {
			try {
				transaction.commit();
			} catch (CommitException e) {
				OM.LOG.error(COMMIT_ERROR_MESSAGE, e);
				throw e;
			}
		}
	}

	/**
	 * Releases in the reverse order of opening and skips null fields, so repeated calls do nothing
	 * more.
	 */
	public void disposeTransaction() {
		if (transaction != null) {
			transaction.close();
		}
		if (cdoNet4jSession != null) {
			cdoNet4jSession.close();
		}
		if (container != null) {
			container.deactivate();
		}
		transaction = null;
		cdoNet4jSession = null;
		container = null;
	}

	/**
	 * Empty before a successful getOrCreateTransaction and after disposeTransaction.
	 */
	public Optional<CDOTransaction> getTransaction() {
		return Optional.ofNullable(transaction);
	}
}
