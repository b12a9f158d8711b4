/*
 * Starts and stops an administration server from a CDO server application extension. On start it
 * creates the two registry listeners if they are absent and attaches session and commit loggers to
 * repositories in the shared managed container. Only when the configuration asks for it does it
 * then prepare the folders, the JVM acceptor and the repository manager contributions, optionally
 * start Jetty with admin servlets and a websocket transport, and start the handled repositories.
 * Started flags on the activator record what ran, so stop undoes only that, then disposes the
 * listeners and runs every stored logger removal.
 */
package fr.brarivan.dsl.viewpoint.collab.server.admin.internal;

import fr.brarivan.dsl.viewpoint.collab.server.admin.api.AdminServerConfigurationHelper;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.OM.Activator;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.extension.module.AdminServletRegistryListener;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.extension.repositorymanager.RepositoryManagerRegistryListener;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.repository.CDORepositoryUtil;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.util.JettyServerUtil;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.util.StringUtil;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.cdo.common.commit.CDOCommitInfo;
import org.eclipse.emf.cdo.common.commit.CDOCommitInfoHandler;
import org.eclipse.emf.cdo.internal.server.Session;
import org.eclipse.emf.cdo.server.internal.net4j.protocol.CDOServerProtocol;
import org.eclipse.emf.cdo.spi.server.IAppExtension;
import org.eclipse.emf.cdo.spi.server.ISessionProtocol;
import org.eclipse.emf.cdo.spi.server.InternalRepository;
import org.eclipse.net4j.channel.IChannelMultiplexer;
import org.eclipse.net4j.connector.IServerConnector;
import org.eclipse.net4j.jvm.JVMUtil;
import org.eclipse.net4j.util.container.ContainerEventAdapter;
import org.eclipse.net4j.util.container.IContainer;
import org.eclipse.net4j.util.event.IListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Plugin responsible to start the CDO REST Admin server inside a plugin.
 * Starts a server supporting access through these technologies :
 * <ul>
 * <li>HTTP through the jetty server</li>
 * <li>Net4j JVM transport</li>
 * </ul>
 */
public class AdminServerAppExtension implements IAppExtension {
	/**
	 * SLF4J patterns whose '{}' placeholders are filled, in argument order, by the session and
	 * commit listeners below.
	 */
	private static final String OPEN_SESSION_LOG_MESSAGE = "Open '{}' - {}";
	private static final String CLOSE_SESSION_LOG_MESSAGE = "Closed '{}'";
	private static final String COMMIT_LOG_MESSAGE = "Commit on '{}' by '{}' - commit '{}' - '{}'";
	/**
	 * Created in start and set back to null when stop disposes it, so a later start builds a fresh
	 * listener.
	 */
	private RepositoryManagerRegistryListener repositoryRegistryListener;
	private AdminServletRegistryListener servletRegistryListener;
	/**
	 * Removals of the container listener and of each repository's session and commit loggers that start added, by
	 * listener or repository; stop runs them.
	 */
	private final Map<Object, Runnable> sessionEventsLoggerRemovals = new ConcurrentHashMap<>();

	@Override
	public void start(File configFile) throws Exception {
		// A null check rather than a plain assignment keeps a listener that already exists, and
		// recreates one after stop has disposed it.
		if (repositoryRegistryListener == null) {
			repositoryRegistryListener = new RepositoryManagerRegistryListener();
		}
		if (servletRegistryListener == null) {
			servletRegistryListener = new AdminServletRegistryListener();
		}

		// Runs before the configuration check, so sessions and commits are logged even when the
		// administration server itself is not started.
		addSessionEventsLogger();

		AdminServerConfigurationHelper adminServerConfigurationHelper = AdminServerConfigurationHelper.getInstance();

		if (adminServerConfigurationHelper.haveToStartAdminServer()) {

			final String configFileFolderPath = adminServerConfigurationHelper.getRepositoriesDirectoryPath();
			// Creates a "repositories" subfolder under the configured path; if the result is not a
			// directory, the IOException ends start before anything else is set up.
			Activator.getDefault().initRepositoriesConfigFolder(configFileFolderPath);

			final String repositoriesExportFolderPath = adminServerConfigurationHelper
					.getRepositoriesExportDirectoryPath();
			Activator.getDefault().initRepositoriesExportFolder(repositoriesExportFolderPath);

			// Prepares the container for the in-JVM transport and gets or creates its acceptor
			// named "default", so local clients can connect without a network socket.
			JVMUtil.prepareContainer(Activator.getContainer());
			JVMUtil.getAcceptor(Activator.getContainer(), "default"); //$NON-NLS-1$

			IExtensionRegistry registry = Platform.getExtensionRegistry();
			// The listener is registered before the initial contributions are parsed, so
			// contributions installed later are still seen after the existing ones are read.
			registry.addListener(repositoryRegistryListener,
					RepositoryManagerRegistryListener.REPOSITORY_MANAGER_EXTENSION_POINT);
			repositoryRegistryListener.parseInitialContributions();

			if (adminServerConfigurationHelper.haveToStartJetty()) {
				JettyServerUtil.startJettyServer(Activator.getBundleContext());
				// This flag lets stop shut Jetty down only when this branch actually ran.
				Activator.getDefault().setJettyStarted(true);
				OM.LOG.info("REST Admin - Jetty server started."); //$NON-NLS-1$

				// Admin servlets and the websocket transport are nested under the Jetty check
				// because both are registered on the Jetty server just started.
				if (adminServerConfigurationHelper.isAdminFromServletsEnabled()) {
					registry.addListener(servletRegistryListener,
							AdminServletRegistryListener.ADMIN_SERVLET_EXTENSION_POINT);
					servletRegistryListener.parseInitialContributions();

					JettyServerUtil.registerRestAdminServlets(Activator.getBundleContext());
					OM.LOG.info("REST Admin - Admin servlets started."); //$NON-NLS-1$
				}

				if (adminServerConfigurationHelper.isNet4JWebsocketTransportEnabled()) {
					JettyServerUtil.registerWebSocketTransport(Activator.getBundleContext());
					OM.LOG.info("REST Admin - Net4j Websocket transport started."); //$NON-NLS-1$
				}
			}

			// A failed repository start is only logged, so the server is still marked started
			// below and stop will later try to stop the handled repositories.
			IStatus repositoriesStartStatus = CDORepositoryUtil.startHandledRepositories();
			if (!repositoriesStartStatus.isOK()) {
				OM.LOG.error(repositoriesStartStatus.toString(), repositoriesStartStatus.getException());
			}

			Activator.getDefault().setAdministrationServerStarted(true);
			OM.LOG.info("REST Admin - Administration server started."); //$NON-NLS-1$
		}
	}

	/**
	 * Hooks repositories added to the container later through the listener, then walks those
	 * already present in the "default" repositories factory.
	 */
	private void addSessionEventsLogger() {
		IListener containerListener = new ContainerEventAdapter<Object>(true) {
			@Override
			protected void onAdded(IContainer<Object> container, Object element) {
				if (element instanceof InternalRepository) {
					InternalRepository repository = (InternalRepository) element;
					addSessionEventsLogger(repository);
				}
			}

			@Override
			protected void onRemoved(IContainer<Object> container, Object element) {
				// A repository that leaves the container is not held any more for its loggers.
				sessionEventsLoggerRemovals.remove(element);
			}
		};
		Activator.getContainer().addListener(containerListener);
		// The removal is keyed by the listener itself, so stop unregisters it from the container
		// along with the repository loggers.
		sessionEventsLoggerRemovals.put(containerListener, () -> Activator.getContainer().removeListener(containerListener));

		for (Object element : Activator.getContainer().getElements("org.eclipse.emf.cdo.server.repositories",
				"default")) {
			if (element instanceof InternalRepository) {
				InternalRepository repository = (InternalRepository) element;
				addSessionEventsLogger(repository);
			}
		}
	}

	/**
	 * Attaches one session listener and one commit handler to the repository and stores a single
	 * removal that detaches both under the repository key; a second call for the same repository
	 * replaces the stored removal.
	 */
	private void addSessionEventsLogger(final InternalRepository repository) {
		IListener sessionListener = new ContainerEventAdapter<Session>() {
			@Override
			protected void onAdded(IContainer<Session> container, Session element) {
				final String sessionLabel = element.toString();
				// The acceptor label stays "Unknown Acceptor" unless the session uses a
				// CDOServerProtocol whose channel multiplexer is a server connector.
				String acceptor = "Unknown Acceptor";
				final ISessionProtocol protocol;
				if ((protocol = element.getProtocol()) instanceof CDOServerProtocol) {
					final CDOServerProtocol serverProtocol = (CDOServerProtocol) protocol;
					final IChannelMultiplexer multiplexer;
					if ((multiplexer = serverProtocol.getChannel().getMultiplexer()) instanceof IServerConnector) {
						final IServerConnector serverConnector = (IServerConnector) multiplexer;
						acceptor = serverConnector.getAcceptor().toString();
					}
				}
				// Session and commit events use separate logger names, so logging configuration
				// can route or filter them independently.
				Logger logger = LoggerFactory.getLogger("fr.brarivan.dsl.viewpoint.collab.server.net4j.session");
				logger.info(OPEN_SESSION_LOG_MESSAGE, sessionLabel, acceptor);
			}

			@Override
			protected void onRemoved(IContainer<Session> container, Session element) {
				Logger logger = LoggerFactory.getLogger("fr.brarivan.dsl.viewpoint.collab.server.net4j.session");
				logger.info(CLOSE_SESSION_LOG_MESSAGE, element.toString());
			}
		};
		repository.getSessionManager().addListener(sessionListener);

		CDOCommitInfoHandler commitInfoHandler = new CDOCommitInfoHandler() {

			@Override
			public void handleCommitInfo(CDOCommitInfo commitInfo) {
				// Shortens the comment for a one-line entry: trim, cap at 30 characters plus
				// "[...]", then cut at the first newline. For example, "Fix\nmore" becomes
				// "Fix[...]", and a 40-character single line keeps its first 30 characters
				// followed by "[...]".
				String comment = commitInfo.getComment();
				// An empty comment, as judged by StringUtil.isEmpty, is replaced by a fixed text
				// so the log line is never blank in that position.
				if (StringUtil.isEmpty(comment)) {
					comment = "Empty commit message";
				} else {
					comment = comment.trim();
					if (comment.length() > 30) {
						comment = comment.substring(0, 30) + "[...]";
					}
					int newLine = comment.indexOf('\n');
					if (newLine != -1) {
						comment = comment.substring(0, newLine) + "[...]";
					}
				}
				Logger logger = LoggerFactory.getLogger("fr.brarivan.dsl.viewpoint.collab.server.net4j.commit");
				logger.info(COMMIT_LOG_MESSAGE, repository.getName(), commitInfo.getUserID(),
						commitInfo.getTimeStamp(), comment);

			}

		};
		repository.getCommitInfoManager().addCommitInfoHandler(commitInfoHandler);
		// Stored only after both hooks are added, so running this removal detaches exactly what
		// this call attached.
		sessionEventsLoggerRemovals.put(repository, () -> {
			repository.getSessionManager().removeListener(sessionListener);
			repository.getCommitInfoManager().removeCommitInfoHandler(commitInfoHandler);
		});

	}

	/**
	 * Stops the handled repositories before Jetty, then disposes the registry listeners and
	 * finally detaches every logger.
	 */
	@Override
	public void stop() throws Exception {
		if (Activator.getDefault().isAdministrationServerStarted()) {
			CDORepositoryUtil.stopHandledRepositories();
			Activator.getDefault().setAdministrationServerStarted(false);
			OM.LOG.info("REST Admin - Administration server stopped."); //$NON-NLS-1$
		}

		if (Activator.getDefault().isJettyStarted()) {
			JettyServerUtil.stopJettyServer();
			Activator.getDefault().setJettyStarted(false);
			OM.LOG.info("REST Admin - Jetty server stopped."); //$NON-NLS-1$
		}

		disposePluginRegistries();
		// Every stored removal is run, and the map is cleared so a second stop does not detach
		// anything twice.
		sessionEventsLoggerRemovals.values().forEach(Runnable::run);
		sessionEventsLoggerRemovals.clear();
	}

	/**
	 * Each listener is disposed and nulled, so a repeated call does nothing and the next start
	 * creates new ones.
	 */
	private void disposePluginRegistries() {
		if (repositoryRegistryListener != null) {
			repositoryRegistryListener.dispose();
			repositoryRegistryListener = null;
		}

		if (servletRegistryListener != null) {
			servletRegistryListener.dispose();
			servletRegistryListener = null;
		}
	}
}
