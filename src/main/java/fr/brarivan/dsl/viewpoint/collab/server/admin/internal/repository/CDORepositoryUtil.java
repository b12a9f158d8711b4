package fr.brarivan.dsl.viewpoint.collab.server.admin.internal.repository;

import fr.brarivan.dsl.viewpoint.collab.server.admin.api.AdminServerCommonConstants;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.CommonUtil;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.IRepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.repository.NewRepository;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.repository.Repository;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.repository.RepositoryData;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.repository.operation.ExportRepositoryResource;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.user.NewUser;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.user.SimpleUser;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.OM;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.contribution.UserProfileRepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.extension.repositorymanager.RepositoryManagerService;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.cdo.common.CDOCommonRepository;
import org.eclipse.emf.cdo.server.IRepository;
import org.eclipse.emf.cdo.server.ISession;
import org.eclipse.emf.cdo.server.ISessionManager;
import org.eclipse.emf.cdo.spi.server.InternalRepository;
import org.eclipse.net4j.db.DBException;
import org.eclipse.net4j.util.container.IManagedContainer;
import org.eclipse.net4j.util.container.IPluginContainer;
import org.eclipse.net4j.util.io.IOUtil;
import org.eclipse.net4j.util.lifecycle.Lifecycle;
import org.eclipse.net4j.util.lifecycle.LifecycleUtil;
import org.eclipse.net4j.util.om.OMPlatform;
import org.eclipse.net4j.util.security.IAuthenticator;
import org.xml.sax.SAXException;

/**
 * Utility methods to manage the CDO repositories of this server.
 */
public final class CDORepositoryUtil {

	private static final String CREATE_REPOSITORY_CONFIGURATION_ERROR = "The repository %1$s could not to be created because something unexpected happened while configurating the repository.";

	private static final String START_REPOSITORY_REPOSITORY_DATA_NOT_FOUND_ERROR = "The repository %1$s could not to be started because the file used to store repository creation data has not been found.";

	private static final String START_REPOSITORY_CONFIGURATION_ERROR = "The repository %1$s could not to be started";

	private static final String START_REPOSITORY_CONFIG_FILE_NOT_FOUND_ERROR = "The repository %1$s could not to be started because the repository configuration file was missing";

	private static final String STOP_REPOSITORY_REPOSITORY_NOT_FOUND_ERROR = "The repository %1$s could not to be stopped because no repository matches this name.";

	private static final String STOP_REPOSITORY_LIFE_CYCLE_ERROR = "The repository %1$s could not to be stopped";

	private static final String STOP_REPOSITORY_REPOSITORY_DATA_NOT_FOUND_ERROR = "The repository %1$s could not to be stopped because the file used to store repository data has not been found.";

	private static final String STOP_REPOSITORY_CONTAINER_REMOVAL_ERROR = "The data of the repository %1$s has been deleted, the repository is inactive but still loaded. It will be completly deleted after restart of the server";

	private static final String STOP_REPOSITORY_ALREADY_STOPPED_ERROR = "The repository %1$s could not to be stopped because it is already stopped";

	/**
	 * Joins the repository name and the timestamp in export file names.
	 */
	private static final String SEPARATOR = "_";

	private CDORepositoryUtil() {

	}

	/**
	 * Attempts to stop all dynamic repositories hooked by this CDOServer
	 * programmatically.
	 * <p>
	 * Failures during this operation can be reported by returned status using a
	 * {@link MultiStatus}. Such multi statuses should be shown to the user.
	 * </p>
	 * 
	 * @return a possible {@link MultiStatus} with all errors that occured
	 *         during the stop of a repository
	 */
	public static IStatus stopHandledRepositories() {
		List<String> repositoriesName = CDOServerConfigFileUtil.getInstance().getRepositoriesName();

		// Each repository is stopped independently. One failure does not prevent the others, and
		// all statuses are merged.
		List<IStatus> statuses = repositoriesName.stream().map(CDORepositoryUtil::stopRepository)
				.collect(Collectors.toList());
		return aggregateStatuses(statuses);
	}

	/**
	 * Stops the repository having the given name.
	 * 
	 * @param repositoryName
	 *            the name of the repository that must be stopped.
	 * @return a {@link Status} indicating the result of the operation
	 */
	public static IStatus stopRepository(String repositoryName) {
		// Whether a repository counts as dynamic is decided by the presence of RepositoryData in
		// the configuration file. Static repositories are stopped without any manager hooks.
		IStatus status = null;
		Optional<InternalRepository> optionalRepository = getRepositoryFromName(repositoryName);

		if (optionalRepository.isPresent()) {
			InternalRepository repository = optionalRepository.get();
			Optional<RepositoryData> repositoryData = CDOServerConfigFileUtil.getInstance()
					.getRepositoryData(repositoryName);
			if (repositoryData.isPresent()) {
				status = stopDynamicRepository(repositoryName, repository, repositoryData.get());
			} else {
				status = stopStaticRepository(repositoryName, repository);
			}
		} else {
			status = new Status(IStatus.ERROR, OM.BUNDLE_ID, String.format(
					CDORepositoryUtil.STOP_REPOSITORY_REPOSITORY_NOT_FOUND_ERROR, repositoryName));
		}
		return status;
	}

	private static IStatus stopStaticRepository(String repositoryName, InternalRepository repository) {
		IStatus status;
		if (repository.isActive()) {
			try {
				LifecycleUtil.deactivate(repository);
				status = Status.OK_STATUS;
			} catch (Exception e) {
				status = new Status(IStatus.ERROR, OM.BUNDLE_ID, String
						.format(CDORepositoryUtil.STOP_REPOSITORY_LIFE_CYCLE_ERROR, repositoryName),
						e);
			}
		} else {
			// Unlike the dynamic case, stopping an inactive static repository is an error.
			status = new Status(IStatus.ERROR, OM.BUNDLE_ID, String.format(
					CDORepositoryUtil.STOP_REPOSITORY_ALREADY_STOPPED_ERROR, repositoryName));
		}
		return status;
	}

	/**
	 * The order is preStop hooks, then deactivation or container removal, then postStop hooks.
	 * Each later step runs only if everything before it returned OK, so a failing preStop leaves
	 * the repository running. A repository that is neither active nor INITIAL is left as it is and
	 * still reports success.
	 */
	private static IStatus stopDynamicRepository(String repositoryName, InternalRepository repository, RepositoryData repositoryData) {
		IStatus status = preStopRepositoryManagerExtensions(repositoryData);
		if (status.isOK()) {

			if (repository.isActive()) {
				try {
					LifecycleUtil.deactivate(repository);
				} catch (Exception e) {
					status = new Status(IStatus.ERROR, OM.BUNDLE_ID, String
							.format(CDORepositoryUtil.STOP_REPOSITORY_LIFE_CYCLE_ERROR, repositoryName),
							e);
				}
			} else if (repository.getState() == CDOCommonRepository.State.INITIAL) {
				// A repository that was registered but never activated cannot be deactivated, so
				// it is taken out of the container using its own element key (product group,
				// factory type, description). A null result means the container held nothing under
				// that key, which is reported as an error.
				String[] elementKey = OM.Activator.getContainer().getElementKey(repository);
				Object removedElement = OM.Activator.getContainer().removeElement(elementKey[0], elementKey[1], elementKey[2]);

				if (removedElement == null) {
					status = new Status(IStatus.ERROR, OM.BUNDLE_ID,
							String.format(CDORepositoryUtil.STOP_REPOSITORY_CONTAINER_REMOVAL_ERROR,
									repositoryName));
				}
			}
		}
		if (status.isOK()) {
			status = postStopRepositoryManagerExtensions(repositoryData);
		}
		return status;
	}

	/**
	 * Start the CDO repositories configure in the <code>cdo-server.xml</code>
	 * file of this CDO server.
	 * <p>
	 * Failures during this operation can be reported by returned status using a
	 * {@link MultiStatus}. Such multi statuses should be shown to the user.
	 * </p>
	 * 
	 * @return a possible {@link MultiStatus} with all errors that occured
	 *         during the start of a repository
	 */
	public static IStatus startHandledRepositories() {
		List<String> repositoriesName = CDOServerConfigFileUtil.getInstance().getRepositoriesName();

		// Each repository is started independently, and all statuses are merged.
		List<IStatus> statuses = repositoriesName.stream().map(CDORepositoryUtil::startRepository)
				.collect(Collectors.toList());

		return aggregateStatuses(statuses);
	}

	/**
	 * Starts a CDO repository having a given name.
	 * <p>
	 * This ensures that a CDORepository with given name is started.
	 * </p>
	 * 
	 * @param repositoryName
	 *            the name of the repository that must be started.
	 * @return a {@link Status} indicating the result of the operation
	 */
	public static IStatus startRepository(String repositoryName) {
		return startRepository(repositoryName, false);
	}

	/**
	 * Starts a CDO repository having a given name.
	 * <p>
	 * This ensures that a CDORepository with given name is started.
	 * </p>
	 * 
	 * @param repositoryName
	 *            the name of the repository that must be started.
	 * @param dropData
	 *            if <code>true</code> the repository's data will be erased.
	 * @return a {@link Status} indicating the result of the operation
	 */
	public static IStatus startRepository(String repositoryName, boolean dropData) {
		IStatus status = null;

		// Static repositories are described inside cdo-server.xml, which is why no separate
		// configuration file is looked up for them.
		boolean repositoryStatic = CDOServerConfigFileUtil.getInstance().isRepositoryStatic(repositoryName);

		if (repositoryStatic) {
			// If we are in the case of a static repo, we don't need a .conf
			// file
			status = startStaticRepository(repositoryName, dropData);
		} else {
			File repositoryConfigFile = CDOServerConfigFileUtil.getInstance()
					.getRepositoryFileFromRepositoryName(repositoryName);
			if (repositoryConfigFile != null) {
				status = startDynamicRepository(repositoryConfigFile, repositoryName, dropData);
			} else {
				status = new Status(IStatus.ERROR, OM.BUNDLE_ID, String.format(
						CDORepositoryUtil.START_REPOSITORY_CONFIG_FILE_NOT_FOUND_ERROR, repositoryName));
			}
		}

		return status;
	}

	private static IStatus startStaticRepository(String repositoryName, boolean dropData) {
		File configFile = OMPlatform.INSTANCE.getConfigFile("cdo-server.xml");
		IStatus status;

		if (configFile != null) {
			StaticRepositoryConfigurator staticRepositoryConfigurator = new StaticRepositoryConfigurator(
					IPluginContainer.INSTANCE);
			try {
				status = staticRepositoryConfigurator.configure(configFile, repositoryName, dropData);
			} catch (CoreException | ParserConfigurationException | SAXException | IOException e) {
				status = new Status(IStatus.ERROR, OM.BUNDLE_ID,
						String.format(CDORepositoryUtil.START_REPOSITORY_CONFIGURATION_ERROR, repositoryName), e);
			}

			// The security manager is initialised only after a successful configuration, and only
			// when the repository element declares a security manager child.
			if (status.isOK() && staticRepositoryConfigurator.hasSecurityManagerChild(repositoryName, configFile)) {
				status = UserProfileRepositoryManager.initSecurityManager(configFile);
			}
		} else {
			status = new Status(IStatus.ERROR, OM.BUNDLE_ID,
					String.format(CDORepositoryUtil.START_REPOSITORY_CONFIG_FILE_NOT_FOUND_ERROR, repositoryName));
		}

		return status;
	}

	/**
	 * Starts a dynamic CDO repository.
	 * 
	 * @param repositoryConfigFile
	 *            the configuration file that has to be set to the repository.
	 * @param repositoryName
	 *            the name of the repository.
	 * @param dropData
	 *            if <code>true</code> the repository's data which will be
	 *            erased.
	 * @return a {@link Status} indicating the result of the operation
	 */
	public static IStatus startDynamicRepository(File repositoryConfigFile, String repositoryName,
			boolean dropData) {
		// The order is preStart hooks, then configure, then postStart hooks. Each step runs only
		// if the previous status is OK. Only the listed checked exceptions, DBException and
		// IllegalArgumentException are turned into an error status; other runtime exceptions
		// propagate.
		AdminRepositoryConfigurator repositoryConfigurator = OM.Activator.getRepositoryConfigurator();
		Optional<RepositoryData> optionalRepositoryData = CDOServerConfigFileUtil.getInstance()
				.getRepositoryData(repositoryName);
		IStatus status;

		if (optionalRepositoryData.isPresent()) {
			RepositoryData repositoryData = optionalRepositoryData.get();
			status = preStartRepositoryManagerExtensions(repositoryData);

			if (status.isOK()) {
				try {
					repositoryConfigurator.configure(repositoryConfigFile, repositoryName, dropData);
				} catch (CoreException | ParserConfigurationException | SAXException | IOException | DBException
						| IllegalArgumentException e) {
					status = new Status(IStatus.ERROR, OM.BUNDLE_ID,
							String.format(CDORepositoryUtil.START_REPOSITORY_CONFIGURATION_ERROR, repositoryName), e);
				}
			}

			if (status.isOK()) {
				status = postStartRepositoryManagerExtensions(repositoryData);
			}

			// On success the server browser is restarted. On any failure the repository is stopped
			// again. The status of that stop is discarded, so the caller always sees the start
			// failure. If configuration failed before the repository was registered, the stop
			// simply finds nothing.
			if (status.isOK()) {
				restartCDOServerBrowser();
			} else {
				stopRepository(repositoryName);
			}
		} else {
			status = new Status(IStatus.ERROR, OM.BUNDLE_ID,
					String.format(CDORepositoryUtil.START_REPOSITORY_REPOSITORY_DATA_NOT_FOUND_ERROR, repositoryName));
		}
		return status;
	}

	/*
	 * This method ensures that the browser will be completely restarted.
	 */
	private static void restartCDOServerBrowser() {
		// Does nothing unless the browser port property is set. The browser is identified in the
		// container by the browsers product group, the "default" factory type and the port as
		// description.
		String port = OMPlatform.INSTANCE.getProperty("org.eclipse.emf.cdo.server.browser.port");

		if (port != null) {
			String productGroup = "org.eclipse.emf.cdo.server.browsers";
			String factoryType = "default";
			Object element = OM.Activator.getContainer().getElement(productGroup, factoryType, port);

			if (element instanceof Lifecycle) {
				OM.Activator.getContainer().removeElement(productGroup, factoryType, port);

				if (((Lifecycle) element).isActive()) {
					((Lifecycle) element).deactivate();
				}

				// Looking the element up again after its removal makes the container create a
				// fresh browser on the same port.
				element = OM.Activator.getContainer().getElement(productGroup, factoryType, port);
			}
		}
	}

	private static IStatus preStartRepositoryManagerExtensions(RepositoryData repositoryData) {
		String authenticationType = repositoryData.getAuthenticationType();
		String datasourceType = repositoryData.getDatasourceType();

		return executeRepositoryManagerLifecycleHook(repositoryData, (repManager, data) -> {
			return repManager.preStart(repositoryData);
		}, authenticationType, datasourceType);
	}

	private static IStatus postStartRepositoryManagerExtensions(RepositoryData repositoryData) {
		String authenticationType = repositoryData.getAuthenticationType();
		String datasourceType = repositoryData.getDatasourceType();

		return executeRepositoryManagerLifecycleHook(repositoryData, (repManager, data) -> {
			return repManager.postStart(repositoryData);
		}, authenticationType, datasourceType);
	}

	private static IStatus preStopRepositoryManagerExtensions(RepositoryData repositoryData) {
		String authenticationType = repositoryData.getAuthenticationType();
		String datasourceType = repositoryData.getDatasourceType();

		return executeRepositoryManagerLifecycleHook(repositoryData, (repManager, data) -> {
			return repManager.preStop(repositoryData);
		}, authenticationType, datasourceType);
	}

	private static IStatus postStopRepositoryManagerExtensions(RepositoryData repositoryData) {
		String authenticationType = repositoryData.getAuthenticationType();
		String datasourceType = repositoryData.getDatasourceType();

		return executeRepositoryManagerLifecycleHook(repositoryData, (repManager, data) -> {
			return repManager.postStop(repositoryData);
		}, authenticationType, datasourceType);
	}

	/**
	 * Runs the hook once per key, in the order given. Callers pass the authentication type first
	 * and the datasource type second. Every hook runs even when an earlier one fails, and the
	 * results are merged by aggregateStatuses. The lambdas ignore their second argument and use
	 * the captured RepositoryData, which is the same object that is passed in.
	 */
	private static IStatus executeRepositoryManagerLifecycleHook(RepositoryData repositoryData,
			BiFunction<IRepositoryManager, RepositoryData, IStatus> function, String... repositoryManagerKeys) {
		List<IStatus> statuses = new ArrayList<>();

		for (String key : repositoryManagerKeys) {
			IRepositoryManager repositoryManager = RepositoryManagerService.getInstance().getRepositoryManager(key);
			statuses.add(function.apply(repositoryManager, repositoryData));
		}

		return aggregateStatuses(statuses);
	}

	/**
	 * Combines several statuses into one. An empty list yields OK, and a single status is returned
	 * unchanged. Several statuses collapse to OK only when every element is the shared
	 * Status.OK_STATUS instance, because the check compares references, so a separately built OK
	 * status still produces a MultiStatus. Otherwise the MultiStatus takes its plugin, code,
	 * message and exception from the most severe child.
	 */
	private static IStatus aggregateStatuses(List<IStatus> statuses) {
		IStatus status = null;
		if (statuses.isEmpty()) {
			status = Status.OK_STATUS;
		} else if (statuses.size() == 1) {
			status = statuses.get(0);
		} else {
			final IStatus[] statusArray = statuses.toArray(new IStatus[statuses.size()]);
			// aggregate status if required
			IStatus worst = statusArray[0];
			boolean okStatusOnly = Status.OK_STATUS == worst;
			for (int i = 1; i < statusArray.length; i++) {
				// The comparison is strict, so among equal severities the earliest status wins.
				// For example, in [OK, WARNING, ERROR(a), ERROR(b)] the message of ERROR(a) heads
				// the MultiStatus.
				if (statusArray[i].getSeverity() > worst.getSeverity()) {
					worst = statusArray[i];
				}
				okStatusOnly = okStatusOnly && Status.OK_STATUS == statusArray[i];
			}
			if (okStatusOnly) {
				status = Status.OK_STATUS;
			} else {
				status = new MultiStatus(worst.getPlugin(), worst.getCode(), statusArray, worst.getMessage(),
						worst.getException());
			}
		}
		return status;
	}

	/**
	 * Determines whether a repository is stopped or not.
	 * 
	 * @param repositoryName
	 *            the name of the repository.
	 * @return <code>true</code> if the given repository is stopped.
	 */
	public static boolean isStopped(String repositoryName) {
		// Stopped means known to the configuration file but absent from the container. An unknown
		// name returns false. A registered repository that is not ONLINE is neither stopped nor
		// started.
		boolean repositoryExists = CDOServerConfigFileUtil.getInstance().isExistingRepository(repositoryName);
		Optional<InternalRepository> repository = getRepositoryFromName(repositoryName);
		if (repositoryExists && !repository.isPresent()) {
			return true;
		}

		return false;
	}

	/**
	 * Determines whether a repository is started or not.
	 * 
	 * @param repositoryName
	 *            the name of the repository.
	 * @return <code>true</code> if the given repository is started.
	 */
	public static boolean isStarted(String repositoryName) {
		// Only the ONLINE state counts as started.
		return getRepositoryFromName(repositoryName).map(IRepository::getState)
				.filter(state -> state.equals(IRepository.State.ONLINE)).isPresent();
	}

	/**
	 * Returns an {@link Optional} {@link IAuthenticator} of the repository if
	 * it is started, else <code>Optional.empty()</code>.
	 * 
	 * @param repositoryName
	 *            the name of the repository.
	 * @return an {@link Optional} {@link IAuthenticator} of the repository if
	 *         it is started, else <code>Optional.empty()</code>.
	 */
	public static Optional<IAuthenticator> getAuthenticator(String repositoryName) {
		// The result is empty when the repository is not registered or its session manager has no
		// authenticator.
		return getRepositoryFromName(repositoryName).map(IRepository::getSessionManager)
				.map(ISessionManager::getAuthenticator);
	}

	/**
	 * Returns the type of authentication used by the repository if it is
	 * started, else <code>Optional.empty()</code>.
	 * 
	 * @param repositoryName
	 *            the name of the repository
	 * @return the type of authentication used by a given repository
	 */
	public static Optional<String> getAuthenticationType(String repositoryName) {
		return getRepositoryFromName(repositoryName).map(RepositoryManagerService.getInstance()::getRepositoryManager)
				.map(IRepositoryManager::getKey);
	}

	/**
	 * Returns an {@link Optional} {@link Repository} having the provided name.
	 * <p>
	 * Only the started {@link IRepository}s are returned.
	 * </p>
	 *
	 * @param repositoryName
	 *            the name of a {@link Repository} that must be returned
	 * @return an {@link Optional} {@link Repository} or <code>Optional.empty()
	 *         </code> if the repository is not started or does not exist
	 */
	public static Optional<Repository> getRepository(String repositoryName) {
		return getRepositoryFromName(repositoryName).map(CDORepositoryUtil::mapCDORepositoryToRepository);
	}

	/**
	 * Returns an optional {@link InternalRepository} with the given
	 * {@code repositoryName} name.
	 * 
	 * @param repositoryName
	 *            the name of a {@link InternalRepository} that must be returned
	 * @return an {@link Optional} {@link InternalRepository} or
	 *         <code>Optional.empty()</code> if no running repository has the
	 *         given name
	 */
	public static Optional<InternalRepository> getRepositoryFromName(String repositoryName) {
		// Scans every element in the container's repositories product group, whatever its state,
		// including INITIAL and offline ones. The first element with exactly the same,
		// case-sensitive name is returned.
		final IManagedContainer container = OM.Activator.getContainer();
		final List<Object> registeredRepositories = Arrays
				.asList(container.getElements("org.eclipse.emf.cdo.server.repositories"));
		return registeredRepositories.stream().filter(InternalRepository.class::isInstance)
				.map(InternalRepository.class::cast).filter(repository -> repository.getName().equals(repositoryName))
				.findFirst();
	}

	/**
	 * Returns all {@link Repository}s of the given CDO server.
	 * 
	 * @return all {@link Repository}s
	 */
	public static List<Repository> getAllRepositories() {
		// The result lists unregistered dynamic repositories first, then registered ones in
		// configuration order, then one entry per static repository name.
		List<Repository> repositories = new ArrayList<>();
		List<String> offlineRepositories = new ArrayList<>();
		List<InternalRepository> startedRepositories = new ArrayList<>();
		List<String> repositoriesName = CDOServerConfigFileUtil.getInstance().getRepositoriesName();

		for (String repositoryName : repositoriesName) {
			Optional<InternalRepository> optionalRepository = getRepositoryFromName(repositoryName);
			if (!optionalRepository.isPresent()) {
				offlineRepositories.add(repositoryName);
			} else {
				startedRepositories.add(optionalRepository.get());
			}
		}

		repositories.addAll(offlineRepositories.stream().map(CDORepositoryUtil::createRepositoryFromName)
				.collect(Collectors.toList()));
		repositories.addAll(startedRepositories.stream().map(CDORepositoryUtil::mapCDORepositoryToRepository)
				.collect(Collectors.toList()));

		List<String> staticRepositoriesName = CDOServerConfigFileUtil.getInstance().getStaticRepositoriesName();
		repositories.addAll(staticRepositoriesName.stream().map(CDORepositoryUtil::createStaticRepositoryFromName)
				.collect(Collectors.toList()));

		return repositories;
	}

	private static Repository createRepositoryFromName(String repoName) {
		Optional<RepositoryData> repositoryData = CDOServerConfigFileUtil.getInstance().getRepositoryData(repoName);
		Repository repository = new Repository();
		repository.setName(repoName);
		repository.setType(Repository.RepositoryType.DYNAMIC);
		repository.setStatus(CDOCommonRepository.State.OFFLINE.toString());
		repository.setAuthenticationType(
				repositoryData.isPresent() ? repositoryData.get().getAuthenticationType() : null);
		repository.setDatasourceType(repositoryData.isPresent() ? repositoryData.get().getDatasourceType() : null);

		return repository;
	}

	private static Repository createStaticRepositoryFromName(String repoName) {
		Optional<InternalRepository> repositoryOpt = getRepositoryFromName(repoName);
		Repository repository = createRepositoryFromName(repoName);
		repository.setName(repoName);
		repository.setType(Repository.RepositoryType.STATIC);

		if (repositoryOpt.isPresent()) {
			repository.setStatus(repositoryOpt.get().getState().toString());
		} else {
			repository.setStatus(CDOCommonRepository.State.OFFLINE.toString());
		}
		// For static repositories the authentication type comes from the manager of the registered
		// repository, replacing the value from configuration data. When the repository is not
		// registered it becomes null.
		Optional<String> authenticationType = repositoryOpt
				.map(RepositoryManagerService.getInstance()::getRepositoryManager).map(IRepositoryManager::getKey);
		repository.setAuthenticationType(authenticationType.isPresent() ? authenticationType.get() : null);

		return repository;
	}

	private static Repository mapCDORepositoryToRepository(IRepository repo) {
		Optional<RepositoryData> repositoryData = CDOServerConfigFileUtil.getInstance()
				.getRepositoryData(repo.getName());
		Repository repository = new Repository();
		repository.setName(repo.getName());
		repository.setStatus(repo.getState().toString());
		repository.setAuthenticationType(
				repositoryData.isPresent() ? repositoryData.get().getAuthenticationType() : null);
		repository.setDatasourceType(repositoryData.isPresent() ? repositoryData.get().getDatasourceType() : null);

		// Only STATIC is set here. Other repositories keep the type that a new Repository starts
		// with.
		if (CDOServerConfigFileUtil.getInstance().isRepositoryStatic(repository.getName())) {
			repository.setType(Repository.RepositoryType.STATIC);
		}

		return repository;
	}

	public static boolean isExistingRepository(String repositoryName) {
		return CDOServerConfigFileUtil.getInstance().isExistingRepository(repositoryName);
	}

	/**
	 * Deletes a repository from its given name.
	 * 
	 * @param repositoryName
	 *            the name of the repository which will be deleted.
	 * @param deleteDatabase
	 *            whether its database is deleted too; if not, a repository created again with this name uses it
	 * @return a {@link Status} indicating the result of the operation
	 */
	public static IStatus deleteRepository(String repositoryName, boolean deleteDatabase) {
		// The repository is stopped only when it is ONLINE. If stopping fails, nothing is deleted.
		IStatus status = Status.OK_STATUS;

		if (isStarted(repositoryName)) {
			status = stopRepository(repositoryName);
		}

		if (status.isOK()) {
			Optional<File> optionalRepositoryDirectory = getRepositoryConfigurationDirectory(repositoryName);
			if (optionalRepositoryDirectory.isPresent()) {
				File repositoryDirectory = optionalRepositoryDirectory.get();
				// The directory is deleted before the configuration entry is removed. If no
				// directory matches, the entry is kept and an error is returned.
				if (deleteDatabase) {
					IOUtil.delete(repositoryDirectory);
				} else {
					Arrays.stream(repositoryDirectory.listFiles()).filter(
							file -> !IAdminServerConfigurationFileConstants.DATABASE_FOLDER.equals(file.getName()))
							.forEach(IOUtil::delete);
				}
				CDOServerConfigFileUtil.getInstance().deleteRepository(repositoryName);
			} else {
				status = new Status(IStatus.ERROR, OM.BUNDLE_ID,
						String.format(AdminServerCommonConstants.REPOSITORY_NOT_FOUND_DIAGNOSTIC, repositoryName));
			}
		}
		return status;
	}

	/**
	 * Returns an {@link Optional} this repository {@link File} for a given
	 * repository.
	 * 
	 * @param repositoryName
	 *            the name of the wanted repository.
	 * @return an {@link Optional} this repository {@link File} or an empty
	 *         {@link Optional}
	 */
	public static Optional<File> getRepositoryConfigurationDirectory(String repositoryName) {
		List<File> configFolderDirectories = Arrays.asList(Optional.ofNullable(OM.Activator.getDefault()
				.getRepositoriesConfigFolder().listFiles((File::isDirectory))).orElse(new File[0]));
		configFolderDirectories = CommonUtil.removeNullObjectsFromList(configFolderDirectories);
		// The directory is matched by exact folder name among the subfolders of the repositories
		// configuration folder.
		return configFolderDirectories.stream().filter(file -> repositoryName.equals(file.getName())).findFirst();
	}

	/**
	 * Returns all users of a repository.
	 * 
	 * @param repositoryName
	 *            the name of the repository
	 * @return all users of the repository.
	 */
	public static List<SimpleUser> getAllUsers(String repositoryName) {
		// A repository that is not registered falls back to an empty key.
		String authType = getAuthenticationType(repositoryName).orElse("");
		IRepositoryManager repositoryManager = RepositoryManagerService.getInstance().getRepositoryManager(authType);

		return repositoryManager.getAllUsers(repositoryName);
	}

	/**
	 * Returns the specific {@link SimpleUser} of a repository.
	 * 
	 * @param repositoryName
	 *            the name of the repository
	 * @param userId
	 *            the user to retrieve
	 * @return the specific user.
	 */
	public static Optional<SimpleUser> getUser(String repositoryName, String userId) {
		return getAllUsers(repositoryName).stream().filter((user -> user.getId().equals(userId))).findFirst();
	}

	/**
	 * Creates a user in a repository.
	 * 
	 * @param repositoryName
	 *            the name of the repository
	 * @param newUser
	 *            the user which will be added to the repository.
	 * @return a {@link Status} indicating the result of the operation
	 */
	public static IStatus createUser(String repositoryName, NewUser newUser) {
		IStatus status;
		// A repository that is not registered leads to a lookup with an empty key. A null manager
		// is reported as missing repository data.
		Optional<String> authType = getAuthenticationType(repositoryName);
		IRepositoryManager repositoryManager = RepositoryManagerService.getInstance()
				.getRepositoryManager(authType.orElseGet(String::new));

		if (repositoryManager != null) {
			status = repositoryManager.createUser(CDOServerConfigFileUtil.getInstance().getRepositoryData(repositoryName)
					.orElseGet(RepositoryData::new), newUser);
		} else {
			status = new Status(IStatus.ERROR, OM.BUNDLE_ID,
					String.format(AdminServerCommonConstants.NO_REPOSITORY_DATA_FOUND_ERROR, repositoryName));
		}
		return status;
	}

	/**
	 * Deletes a user of a repository.
	 * 
	 * @param repositoryName
	 *            the name of the repository
	 * @param username
	 *            the user which will be deleted
	 * @return a {@link Status} indicating the result of the operation
	 */
	public static IStatus deleteUser(String repositoryName, String username) {
		IStatus status = Status.OK_STATUS;
		// Dynamic repositories take their authentication type from the configuration data, even
		// when they are not running. Otherwise the key of the manager of the registered repository
		// is used. An empty or null type yields an error.
		Optional<RepositoryData> optionalRepositoryData = CDOServerConfigFileUtil.getInstance()
				.getRepositoryData(repositoryName);
		String authenticationType = "";
		if (optionalRepositoryData.isPresent()) {
			RepositoryData repositoryData = optionalRepositoryData.get();
			authenticationType = repositoryData.getAuthenticationType();
		} else {
			authenticationType = getAuthenticationType(repositoryName).orElse("");
		}

		if (!StringUtil.isEmpty(authenticationType)) {
			IRepositoryManager repositoryManager = RepositoryManagerService.getInstance()
					.getRepositoryManager(authenticationType);

			status = repositoryManager.deleteUser(optionalRepositoryData.orElseGet(RepositoryData::new), username);
		} else {
			status = new Status(IStatus.ERROR, OM.BUNDLE_ID,
					String.format(AdminServerCommonConstants.NO_REPOSITORY_DATA_FOUND_ERROR, repositoryName));
		}
		return status;
	}

	/**
	 * Updates a user of a repository
	 * 
	 * @param repositoryName
	 *            the name of the repository
	 * @param userUpdate
	 *            the user data which will imported to the repository.
	 * @return a {@link Status} indicating the result of the operation
	 */
	public static IStatus updateUser(String repositoryName, NewUser userUpdate) {
		// An update is a delete followed by a create. If creation fails, the earlier deletion is
		// not undone and the user stays removed.
		IStatus status = deleteUser(repositoryName, userUpdate.getId());

		if (status.isOK()) {
			status = createUser(repositoryName, userUpdate);
		}
		return status;
	}

	/**
	 * Schedules the export of a repository.
	 * 
	 * @param repositoryName
	 *            the name of the repository
	 * @param protocol
	 *            the http web protocol
	 * @param host
	 *            the host of the web server
	 * @param port
	 *            the port of the web server
	 * @param toEncrypt
	 *            if the export shall be encrypted
	 * @param archivePassword
	 *            the password of the encryption
	 * 
	 * @return An export location.
	 * @throws IOException
	 *             if the repository is not running
	 */
	public static String exportRepository(String repositoryName, String protocol, String host, int port,
			boolean toEncrypt, String archivePassword) throws IOException {
		Optional<InternalRepository> optionalRepository = getRepositoryFromName(repositoryName);
		if (!optionalRepository.isPresent()) {
			throw new IOException(String.format(AdminServerCommonConstants.REPOSITORY_NOT_FOUND_DIAGNOSTIC, repositoryName));
		}
		// The export name is the repository name, "_" and a 12-digit local timestamp with second
		// resolution, so two exports of one repository in the same second share a name.
		String fileName = repositoryName + SEPARATOR + new SimpleDateFormat("yyMMddHHmmss")
				.format(Date.from(Instant.now()));
		File directory = CDOServerConfigFileUtil.getInstance().createDirectoryForExport(repositoryName);

		optionalRepository
				.map(repository -> new ExportJob(directory, fileName, repository, toEncrypt, archivePassword))
				.ifPresent(Job::schedule);

		return protocol + "://" + host + ":" + port + ExportRepositoryResource.EXPORT_RESULT_SEGMENT + repositoryName + "/"
				+ fileName + (toEncrypt ? ".zip" : ".xml");
	}

	/**
	 * Schedules the import of the given data into the repository, once it has
	 * been prepared by the repository manager of its datasource type.
	 * 
	 * @param repositoryName
	 *            the name of the repository
	 * @param byteArray
	 *            the data to import
	 */
	public static void importToRepository(String repositoryName, byte[] byteArray) {
		Optional<RepositoryData> repositoryData = CDOServerConfigFileUtil.getInstance()
				.getRepositoryData(repositoryName);
		// The manager here is chosen by datasource type, not authentication type.
		String dataSourceType = repositoryData.map(RepositoryData::getDatasourceType).orElseGet(String::new);
		IRepositoryManager repositoryManager = RepositoryManagerService.getInstance()
				.getRepositoryManager(dataSourceType);
		// Without RepositoryData, or when the manager returns an empty Optional, no import job is
		// scheduled and nothing is reported.
		Optional<IRepository> preparedRepository = repositoryData.flatMap(repositoryManager::prepareRepositoryForImport);

		preparedRepository.map(repository -> new ImportJob(repository, byteArray)).ifPresent(Job::schedule);
	}

	/**
	 * Determines if a given repository has active users opened to its model.
	 * 
	 * @param repositoryName
	 *            the name of the repository
	 * @return <code>true</code> if there is remains active connections to the
	 *         repository.
	 */
	public static boolean activeRemoteConnectionsRemain(String repositoryName) {
		Optional<InternalRepository> optionalRepository = getRepositoryFromName(repositoryName);
		// A repository that is not registered yields no sessions, so the answer is false.
		ISession[] sessions = optionalRepository.map(IRepository::getSessionManager).map(ISessionManager::getSessions)
				.orElseGet(() -> new ISession[0]);

		return Arrays.asList(sessions).stream().anyMatch(CDORepositoryUtil::sessionIsNotSystemAndHasViewOpened);
	}

	/**
	 * Returns all user names connected to a given repository.
	 * 
	 * @param repositoryName
	 *            the name of the repository.
	 * @return all user names connected to a given repository.
	 */
	public static List<String> getActiveRemoteUsers(String repositoryName) {
		Optional<InternalRepository> optionalRepository = getRepositoryFromName(repositoryName);
		ISession[] sessions = optionalRepository.map(IRepository::getSessionManager).map(ISessionManager::getSessions)
				.orElseGet(() -> new ISession[0]);
		List<String> activeUsers = new ArrayList<>();

		// A user with several qualifying sessions is listed once per session. Sessions without a
		// user ID are skipped.
		for (ISession session : sessions) {
			if (sessionIsNotSystemAndHasViewOpened(session) && session.getUserID() != null) {
				activeUsers.add(session.getUserID());
			}
		}
		return activeUsers;
	}

	private static boolean sessionIsNotSystemAndHasViewOpened(ISession session) {
		// Only sessions with at least one open view count, and the CDO_SYSTEM user is excluded. A
		// null user ID is not CDO_SYSTEM, so it counts.
		if (!"CDO_SYSTEM".equals(session.getUserID()) && session.getViews().length > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Converts a list of credentials to a map of associated properties.
	 * 
	 * @param credentials
	 *            a list of credentials
	 * @return properties of the given credentials
	 */
	public static Map<String, String> convertCredentialsToProperties(List<Object> credentials) {
		// Every element must be a Map, otherwise the cast throws ClassCastException. A missing
		// password becomes "", and a missing login becomes a null key. A repeated login overwrites
		// the earlier password but keeps the position of its first occurrence.
		Map<String, String> properties = new LinkedHashMap<>();

		for (Object credential : credentials) {
			@SuppressWarnings("unchecked")
			Map<String, String> credentialMap = (Map<String, String>) credential;
			properties.put(credentialMap.get("login"), credentialMap.getOrDefault("password", ""));
		}

		return properties;
	}

	/**
	 * Creates a new empty repository with a {@link RepositoryData}.
	 * 
	 * @param newRepository
	 *            the new repository data
	 * @return a status indicating if the repository has been created or not.
	 */
	public static IStatus createRepository(NewRepository newRepository) {
		// The configuration file is written first and the repository is then started from it. If
		// either step fails, the configuration file for that name is cleaned up, so a failed
		// creation leaves no repository entry behind.
		CDOServerConfigFileUtil cdoServerConfigFileUtil = CDOServerConfigFileUtil.getInstance();
		Optional<File> optionalConfigFile = cdoServerConfigFileUtil.createCDORepositoryConfigurationFile(newRepository);
		IStatus status;

		if (optionalConfigFile.isPresent()) {
			File configFile = optionalConfigFile.get();
			status = startDynamicRepository(configFile, newRepository.getRepositoryName(), false);
		} else {
			status = new Status(IStatus.ERROR, OM.BUNDLE_ID, String
					.format(CDORepositoryUtil.CREATE_REPOSITORY_CONFIGURATION_ERROR, newRepository.getRepositoryName()));
		}
		if (!status.isOK()) {
			cdoServerConfigFileUtil.cleanCDORepositoryConfigurationFile(newRepository.getRepositoryName());
		}
		return status;
	}

}
