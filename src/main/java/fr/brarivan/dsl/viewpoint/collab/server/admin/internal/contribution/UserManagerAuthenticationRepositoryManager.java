/*
 * Provides a repository manager for file-based user authentication. When a repository is set up,
 * it writes a users properties file and a user manager configuration file into the repository's
 * configuration directory, then adds the matching XML. Later, it lists, adds and removes users
 * through a user manager fetched from the container by that configuration file path.
 * createPropertiesFile and getUserManager build this path the same way, so they must stay in step.
 * Validation checks submitted users and new-user passwords. The overridable shouldStorePassword
 * decides whether real passwords or empty ones are kept.
 */
package fr.brarivan.dsl.viewpoint.collab.server.admin.internal.contribution;

import fr.brarivan.dsl.viewpoint.collab.server.admin.api.AbstractRepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.AdminServerCommonConstants;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.AdminServletValidator;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.CommonUtil;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.IRepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.repository.RepositoryData;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.user.NewUser;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.user.SimpleUser;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.OM;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.repository.CDORepositoryUtil;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.repository.CDOServerConfigFileUtil;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.security.SpecialUserUtil;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.security.UserUtil;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.security.usermgmt.CollabFileUserManagerSpecialUserAwareManager;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.security.usermgmt.CollabFileUserManagerSpecialUserAwareManagerFactory;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.security.usermgmt.UserManagerUtil;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.util.StringUtil;
import fr.brarivan.dsl.viewpoint.collab.server.usermgmt.api.manager.CollabFileUserManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.cdo.server.IRepository;
import org.eclipse.emf.cdo.server.ISessionManager;
import org.eclipse.net4j.util.security.IUserManager;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The security services user manager authentication repository manager.
 * 
 *
 */
public class UserManagerAuthenticationRepositoryManager extends AbstractRepositoryManager
		implements IRepositoryManager {

	/**
	 * Both file names are resolved under <configuration folder>/<repository name>/, so one
	 * repository's two files share a directory.
	 */
	protected static final String USERS_PROPERTIES = "users.properties";

	protected static final String USERMANAGER_CONFIG_PROPERTIES_FILE = "usermanager-config.properties";

	private static final String KEY = "FILE";

	/**
	 * The files are written first so that the returned config path can be put into the XML. Write
	 * failures are only logged, so the XML still references the config path even if the file was
	 * not created.
	 */
	@Override
	public void manage(Document document, Element parentElement, RepositoryData repositoryData) {
		// Create the user properties file (user credentials) and the user manager config property file
		String propertiesFilePath = createPropertiesFile(repositoryData);
		// Create the UserManager XML content
		UserManagerUtil.createXmlContent(document, parentElement, propertiesFilePath);
	}

	/**
	 * Creates the users properties file (user credentials) and a the user manager config property file.
	 * 
	 * @param repositoryData
	 *            the data of repository for which is created the repository manager.
	 * @return the user manager configuration file path.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected String createPropertiesFile(RepositoryData repositoryData) {
		String repositoryName = repositoryData.getRepositoryName();
		Map<String, Object> authenticationData = repositoryData.getAuthenticationData();
		// For configuration folder /conf and repository repo1, this gives
		// /conf/repo1/usermanager-config.properties on a system whose separator is '/'.
		String userManagerConfigurationFilePath = repositoryData.getConfigurationFolderPath()
				+ File.separator + repositoryName + File.separator
				+ USERMANAGER_CONFIG_PROPERTIES_FILE;
		// The credentials file sits beside the config file, for example
		// /conf/repo1/users.properties. Its path is recorded in the config file under
		// users.file.path.
		String userPropertiesFile = repositoryData.getConfigurationFolderPath()
				+ File.separator + repositoryName + File.separator + USERS_PROPERTIES;
		// Users properties file (user credentials)
		try {
			// The users entry is expected to be a list of user maps, the shape validateData
			// checks. The conversion turns it into a login-to-password map.
			Map<String, String> usersProperties = CDORepositoryUtil
					.convertCredentialsToProperties((ArrayList) authenticationData.get("users"));
			if (!shouldStorePassword()) {
				// When passwords are not stored, every login is kept but its value becomes an
				// empty string, so the users file lists accounts without credentials.
				usersProperties.replaceAll((login, password) -> "");
			}
			CommonUtil.createProperiesFileFromMap(userPropertiesFile, usersProperties);
		} catch (IOException e) {
			// A write failure here is logged and does not stop the method; the config file is
			// still written below.
			OM.LOG.error(String.format("The users properties file (%1$s) has not been created", USERS_PROPERTIES), e);
		}
		// User manager config property file
		Map<String, String> userManagerProperties = new LinkedHashMap<>();
		userManagerProperties.put("users.file.path", userPropertiesFile);
		// LinkedHashMap keeps insertion order, so users.file.path is written first, followed by
		// the authentication properties. An authentication entry with the same key would replace
		// its value.
		userManagerProperties.putAll(getAuthenticationDataProperties(authenticationData));
		try {
			CommonUtil.createProperiesFileFromMap(userManagerConfigurationFilePath, userManagerProperties);
		} catch (IOException e) {
			OM.LOG.error(String.format("The users manager properties file (%1$s) has not been created", USERMANAGER_CONFIG_PROPERTIES_FILE), e);
		}
		// The config path is returned whether or not either file was written.
		return userManagerConfigurationFilePath;
	}
	
	/**
	 * Fetches the user manager from the container by product group and special-user-aware factory
	 * type, using the config file path as the description. That path must match the one
	 * createPropertiesFile writes.
	 */
	private IUserManager getUserManager(RepositoryData repositoryData) {
		return (IUserManager) OM.Activator.getContainer().getElement("org.eclipse.net4j.userManagers",
				CollabFileUserManagerSpecialUserAwareManagerFactory.TYPE, repositoryData.getConfigurationFolderPath()
						+ File.separator + repositoryData.getRepositoryName() + File.separator
						+ USERMANAGER_CONFIG_PROPERTIES_FILE);
	}

	@Override
	public List<SimpleUser> getAllUsers(String repositoryName) {
		List<SimpleUser> users = new ArrayList<>();
		Optional<RepositoryData> repositoryData = CDOServerConfigFileUtil.getInstance().getRepositoryData(repositoryName);
		// An unknown repository, or a user manager that is not the special-user-aware kind, yields
		// an empty list rather than an error.
		List<String> userIds = repositoryData.map(this::getUserManager)
				.filter(CollabFileUserManagerSpecialUserAwareManager.class::isInstance)
				.map(CollabFileUserManagerSpecialUserAwareManager.class::cast)
				.map(CollabFileUserManagerSpecialUserAwareManager::getUsers).orElse(Collections.emptyList());
		// Special users are dropped, so only regular accounts are reported, each as a SimpleUser
		// carrying only its id.
		List<SimpleUser> simpleUsers = userIds.stream()
				.filter(userId -> !SpecialUserUtil.isSpecialUser(userId))
				.map(userId -> {
					SimpleUser simpleUser = new SimpleUser();
					simpleUser.setId(userId);
					return simpleUser;
				})
				.collect(Collectors.toList());
		users.addAll(simpleUsers);
		return users;
	}

	@Override
	public IStatus createUser(RepositoryData repositoryData, NewUser newUser) {
		IUserManager userManager = getUserManager(repositoryData);
		if (userManager != null) {
			// The password starts as an empty array. It is replaced only when passwords are stored
			// and the new user gave a non-empty one, so a blank or absent password is added as an
			// empty array.
			char[] password = new char[0];
			if (shouldStorePassword() && !StringUtil.isEmpty(newUser.getPassword())) {
				password = newUser.getPassword().toCharArray();
			}
			userManager.addUser(newUser.getId(), password);
			return Status.OK_STATUS;
		}
		// A null user manager is reported as an error status naming the repository instead of
		// throwing.
		return new Status(IStatus.ERROR, OM.BUNDLE_ID, String
				.format(AdminServerCommonConstants.NO_REPOSITORY_MANAGER_FOUND_ERROR, repositoryData.getRepositoryName()));
	}

	@Override
	public IStatus deleteUser(RepositoryData repositoryData, String username) {
		// This uses the same lookup as createUser, and a missing manager gives the same error
		// status.
		IUserManager userManager = getUserManager(repositoryData);
		if (userManager != null) {
			userManager.removeUser(username);
			return Status.OK_STATUS;
		}
		return new Status(IStatus.ERROR, OM.BUNDLE_ID, String
				.format(AdminServerCommonConstants.NO_REPOSITORY_MANAGER_FOUND_ERROR, repositoryData.getRepositoryName()));
	}

	@Override
	public String getKey() {
		return KEY;
	}

	@Override
	public String validateData(Map<String, Object> data) {
		String diagnostic;
		// Validate the list of users
		Object users = data.get("users");
		// An absent users entry gets the same diagnostic as an empty list. A value that is not a
		// collection gets a distinct one.
		if (users == null) {
			diagnostic = AdminServerCommonConstants.EMPTY_USERS_LIST_DIAGNOSTIC;
		} else if (!(users instanceof Collection)) {
			diagnostic = AdminServerCommonConstants.USERS_LIST_REQUIRED_DIAGNOSTIC;
		} else {
			diagnostic = validateUsersList((Collection<?>) users);
		}
		// Authentication data is checked only when the users list has no issue, so user problems
		// are reported first and hide authentication problems.
		if (AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC.equals(diagnostic)) {
			diagnostic = validateAuthenticationData(data);
		}
		return diagnostic;
	}

	private String validateUsersList(Collection<?> usersList) {
		String diagnostic = AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC;
		if (usersList.isEmpty()) {
			diagnostic = AdminServerCommonConstants.EMPTY_USERS_LIST_DIAGNOSTIC;
		} else {
			// A single element that is not a map rejects the whole list before any individual user
			// is checked.
			boolean hasInvalidUsers = usersList.stream().anyMatch(obj -> !(obj instanceof Map));
			if (hasInvalidUsers) {
				diagnostic = AdminServerCommonConstants.INVALID_USER_NOT_ALLOWED_DIAGNOSTIC;
			} else {
				// Per-user diagnostics are collected into a set. Users with identical diagnostic
				// strings therefore give one line, and the joined lines follow the set's iteration
				// order rather than list order.
				Set<String> diagnosticSet = usersList.stream().map(Map.class::cast).map(this::validateUser)
						.filter(diag -> !AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC.equals(diag)).collect(Collectors.toSet());
				if (!diagnosticSet.isEmpty()) {
					diagnostic = diagnosticSet.stream().collect(Collectors.joining(System.lineSeparator()));
				}
			}
		}
		return diagnostic;
	}

	/**
	 * Validates the user data.
	 * 
	 * @param user
	 *            the user data to validate.
	 * @return NO_ISSUE_DIAGNOSTIC if there is no issue, the diagnostic otherwise.
	 */
	protected String validateUser(Map<String, Object> user) {
		String diagnostic = AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC;
		StringBuilder detectedIssues = new StringBuilder();
		Object login = user.get("login");
		Object password = user.get("password");
		// Login and password are checked independently, so one user can report both problems. A
		// missing key or a non-string value counts as invalid, not empty.
		if (!(login instanceof String)) {
			AdminServletValidator.completeDiagnostic(detectedIssues, AdminServerCommonConstants.INVALID_USER_LOGIN_DIAGNOSTIC);
		} else {
			if (StringUtil.isEmpty(login.toString())) {
				AdminServletValidator.completeDiagnostic(detectedIssues, AdminServerCommonConstants.EMPTY_USER_LOGIN_DIAGNOSTIC);
			}
		}
		if (!(password instanceof String)) {
			AdminServletValidator.completeDiagnostic(detectedIssues, AdminServerCommonConstants.INVALID_USER_PASSWORD_DIAGNOSTIC);
		} else {
			if (StringUtil.isEmpty(password.toString())) {
				AdminServletValidator.completeDiagnostic(detectedIssues, AdminServerCommonConstants.EMPTY_USER_PASSWORD_DIAGNOSTIC);
			}
		}
		// NO_ISSUE_DIAGNOSTIC survives only when neither check added an issue.
		if (detectedIssues.length() > 0) {
			diagnostic = detectedIssues.toString();
		}
		return diagnostic;
	}

	@Override
	public String validateNewUser(NewUser newUser, String repositoryName) {
		// When passwords are not stored, any password, including none, passes.
		return shouldStorePassword() ? UserUtil.validateUserPassword(newUser.getPassword()) : AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC;
	}

	/**
	 * Return true if the passwords of users are stored in the users file, false otherwise.
	 * 
	 * @return True.
	 */
	protected boolean shouldStorePassword() {
		// A subclass returning false keeps passwords out of the users file. createPropertiesFile,
		// createUser and validateNewUser all follow this value.
		return true;
	}

	/**
	 * Recognizes a repository without security manager whose authenticator is a file user manager.
	 */
	@Override
	public boolean canHandleAuthenticationType(IRepository repository) {
		ISessionManager sessionManager = repository.getSessionManager();
		// A repository is handled only when it has no CDO security manager and its session
		// manager's authenticator is a CollabFileUserManager. A null session manager is rejected
		// before getAuthenticator is called.
		return org.eclipse.emf.cdo.server.internal.security.SecurityManager.get(repository) == null
				&& sessionManager != null && sessionManager.getAuthenticator() instanceof CollabFileUserManager;
	}

}
