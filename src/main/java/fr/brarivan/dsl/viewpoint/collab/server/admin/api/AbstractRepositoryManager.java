package fr.brarivan.dsl.viewpoint.collab.server.admin.api;

import fr.brarivan.dsl.viewpoint.collab.server.admin.api.project.NewSharedModelingProject;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.repository.RepositoryData;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.user.NewUser;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.user.SimpleUser;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.OM;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.util.StringUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.cdo.server.IRepository;

/**
 * Abstract class used to define a default repository manager or as the parent of any specific repository manager.
 */
public abstract class AbstractRepositoryManager implements IRepositoryManager {

	/**
	 * Each lifecycle hook only logs and returns OK, so a manager that does not override it never
	 * blocks a repository from starting or stopping.
	 */
	@Override
	public IStatus preStart(RepositoryData repositoryData) {
		logTask("Pre-start", repositoryData);
		return Status.OK_STATUS;
	}

	@Override
	public IStatus postStart(RepositoryData repositoryData) {
		logTask("Post-start", repositoryData);
		return Status.OK_STATUS;
	}

	@Override
	public IStatus preStop(RepositoryData repositoryData) {
		logTask("Pre-stop", repositoryData);
		return Status.OK_STATUS;
	}

	@Override
	public IStatus postStop(RepositoryData repositoryData) {
		logTask("Post-stop", repositoryData);
		return Status.OK_STATUS;
	}

	/**
	 * Log the task which is currently executed.
	 * 
	 * @param taskName
	 *            The name of the task to log.
	 * @param repositoryData
	 *            The data of the repository related to the task.
	 */
	protected void logTask(String taskName, RepositoryData repositoryData) {
		// Empty parts are skipped, e.g. task "Pre-start", repository "repo1" and key "ldap" give
		// "Pre-start: repo1 - ldap".
		StringBuilder sb = new StringBuilder();

		if (!StringUtil.isEmpty(taskName)) {
			sb.append(taskName);
			sb.append(": ");
		}
		if (repositoryData != null && !StringUtil.isEmpty(repositoryData.getRepositoryName())) {
			sb.append(repositoryData.getRepositoryName());
		}
		final String key = getKey();
		if (!StringUtil.isEmpty(key)) {
			sb.append(" - ").append(key);
		}
		OM.LOG.info(sb.toString());
	}

	/**
	 * The returned list is immutable, so callers must copy it before adding users.
	 */
	@Override
	public List<SimpleUser> getAllUsers(String repositoryName) {
		return Collections.emptyList();
	}

	@Override
	public IStatus createUser(RepositoryData repositoryData, NewUser newUser) {
		// repositoryData must not be null, since its authentication type fills the %1$s
		// placeholder.
		return new Status(IStatus.ERROR, OM.BUNDLE_ID,
				String.format(AdminServerCommonConstants.NO_REPOSITORY_MANAGER_FOUND_ERROR,
						repositoryData.getAuthenticationType()));
	}

	@Override
	public IStatus deleteUser(RepositoryData repositoryData, String username) {
		return new Status(IStatus.ERROR, OM.BUNDLE_ID,
				String.format(AdminServerCommonConstants.NO_REPOSITORY_MANAGER_FOUND_ERROR,
						repositoryData.getAuthenticationType()));
	}

	/**
	 * An empty Optional means this manager prepares no repository for the import.
	 */
	@Override
	public Optional<IRepository> prepareRepositoryForImport(RepositoryData repositoryData) {
		return Optional.empty();
	}

	@Override
	public IStatus postSharedModelingProjectCreation(NewSharedModelingProject project) {
		return Status.OK_STATUS;
	}

	/**
	 * By default a manager recognizes no running repository.
	 */
	@Override
	public boolean canHandleAuthenticationType(IRepository repository) {
		return false;
	}

	/**
	 * Gives the properties that the authentication data adds to the configuration files of the repository.
	 * 
	 * @param authenticationData
	 *            the authentication data of the repository
	 * @return the properties, none by default
	 */
	protected Map<String, String> getAuthenticationDataProperties(Map<String, Object> authenticationData) {
		return Collections.emptyMap();
	}

	/**
	 * Validates the authentication data beyond the users that the manager keeps.
	 * 
	 * @param data
	 *            the authentication data
	 * @return a diagnostic, "NO_ISSUE_DIAGNOSTIC" by default
	 */
	protected String validateAuthenticationData(Map<String, Object> data) {
		return AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC;
	}
}
