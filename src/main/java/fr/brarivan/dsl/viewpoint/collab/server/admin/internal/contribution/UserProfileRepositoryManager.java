package fr.brarivan.dsl.viewpoint.collab.server.admin.internal.contribution;

import fr.brarivan.dsl.viewpoint.collab.server.admin.api.AbstractRepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.AdminServerCommonConstants;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.AdminServletValidator;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.CommonUtil;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.IRepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.project.NewSharedModelingProject;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.repository.RepositoryData;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.user.NewUser;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.user.SimpleUser;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.OM;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.repository.CDORepositoryUtil;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.repository.CDOServerConfigFileUtil;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.security.SpecialUserUtil;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.security.UserUtil;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.security.userprofile.CollabUserProfileSpecialUserAwareManagerFactory;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.util.CDOTransactionHelper;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.util.StringUtil;
import fr.brarivan.dsl.viewpoint.collab.user.profile.manager.CollabUserProfileManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.cdo.security.Access;
import org.eclipse.emf.cdo.security.Realm;
import org.eclipse.emf.cdo.security.Role;
import org.eclipse.emf.cdo.security.SecurityFactory;
import org.eclipse.emf.cdo.security.User;
import org.eclipse.emf.cdo.server.IRepository;
import org.eclipse.emf.cdo.server.security.ISecurityManager;
import org.eclipse.emf.cdo.server.security.SecurityManagerUtil;
import org.eclipse.emf.cdo.spi.server.IAppExtension;
import org.eclipse.emf.cdo.spi.server.InternalRepository;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.cdo.util.CommitException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The user profile repository manager is the service to manage repositories which have the User Profile Security Manager.
 */
public class UserProfileRepositoryManager extends AbstractRepositoryManager implements IRepositoryManager {

	/** The CDO Servers security extension property */
	protected static final String REALM_PATH_XML_TAG_ATTRIBUTE = "realmPath"; //$NON-NLS-1$

	/** The attribute of the type of the security manager */
	protected static final String TYPE_XML_TAG_ATTRIBUTE = "type"; //$NON-NLS-1$

	/** The CDO Servers security manager XML tag name */
	protected static final String SECURITY_MANAGER_XML_TAG = "securityManager"; //$NON-NLS-1$

	/** User's profile configuration properties file name */
	protected static final String USERPROFILE_CONFIG_PROPERTIES_FILE = "userprofile-config.properties"; //$NON-NLS-1$

	/** The key of our service. */
	private static final String KEY = "USERPROFILE"; //$NON-NLS-1$

	/** The key of the CDO server security extension. */
	private static final String CDO_SERVER_INTERNAL_SECURITY_EXTENSION = "org.eclipse.emf.cdo.server.internal.security.SecurityExtension"; //$NON-NLS-1$

	private static final String ROLES_CREATION_ERROR_MESSAGE = "Permissions have not been created, please refer to the Administrator Manual to configure permissions."; //$NON-NLS-1$

	private static final SecurityFactory SF = SecurityFactory.eINSTANCE;

	/**
	 * {@inheritDoc}
	 * 
	 * @see fr.brarivan.dsl.viewpoint.collab.server.admin.api.IRepositoryManager#manage(org.w3c.dom.Document,
	 *      org.w3c.dom.Element, fr.brarivan.dsl.viewpoint.collab.server.admin.api.repository.RepositoryData)
	 * 
	 * @param document {@link Document}
	 * @param repositoryConf {@link Element}
	 * @param data {@link RepositoryData}
	 */
	@Override
	public void manage(Document document, Element repositoryConf, RepositoryData data) {
		// The properties file is written first because its path becomes the realmPath attribute;
		// the path is returned and used even when writing the file failed, since those errors are
		// only logged.
		String propertiesFilePath = createPropertiesFile(data);
		Element securityManagerTag = document.createElement(SECURITY_MANAGER_XML_TAG);
		securityManagerTag.setAttribute(TYPE_XML_TAG_ATTRIBUTE, CollabUserProfileSpecialUserAwareManagerFactory.TYPE);
		securityManagerTag.setAttribute(REALM_PATH_XML_TAG_ATTRIBUTE, propertiesFilePath);
		repositoryConf.appendChild(securityManagerTag);
	}

	/**
	 * Create the administrators properties file and the user profile configuration properties file.
	 * 
	 * @param data {@link RepositoryData}
	 * @return The path of the user profile configuration properties file.
	 */
	@SuppressWarnings("unchecked")
	protected String createPropertiesFile(RepositoryData data) {
		String repositoryName = data.getRepositoryName();
		Map<String, Object> authData = data.getAuthenticationData();
		// Both files live under the configuration folder, in a subfolder named after the
		// repository; with folder "/conf" and repository "repo1" this gives
		// "/conf/repo1/userprofile-config.properties" on a system whose separator is "/".
		// A null folder gives the text "null".
		String userProfileConfFilePath = data.getConfigurationFolderPath()
				+ File.separator + repositoryName + File.separator + USERPROFILE_CONFIG_PROPERTIES_FILE;
		String administratorFilePath = data.getConfigurationFolderPath() + File.separator
				+ repositoryName + File.separator + "administrator.properties"; //$NON-NLS-1$
		try {
			// The administrators value must be a list of maps; any other type fails this
			// cast, and only IOException is handled here.
			final Map<String, String> adminProps = CDORepositoryUtil.convertCredentialsToProperties((List<Object>) authData
					.get("administrators")); //$NON-NLS-1$

			CommonUtil.createProperiesFileFromMap(administratorFilePath, adminProps);
		} catch (IOException e) {
			// A failure here is only logged, so the configuration file below still points at this
			// administrators file path.
			OM.LOG.error(String.format("The administrator properties file (%1$s) has not been created", administratorFilePath), e); //$NON-NLS-1$
		}
		// LinkedHashMap keeps the entries in the order they are put.
		Map<String, String> userProfileProperties = new LinkedHashMap<>();

		userProfileProperties.put("realm.users.path", "users.userprofile"); //$NON-NLS-1$ //$NON-NLS-2$

		userProfileProperties.put("administrators.file.path", administratorFilePath); //$NON-NLS-1$
		userProfileProperties.putAll(getAuthenticationDataProperties(authData));

		try {
			CommonUtil.createProperiesFileFromMap(userProfileConfFilePath, userProfileProperties);
		} catch (IOException e) {
			OM.LOG.error(String.format("The user profile configuration properties file (%1$s) has not been created", userProfileConfFilePath), e); //$NON-NLS-1$
		}
		return userProfileConfFilePath;

	}

	/**
	 * Start the CDO security extension after the repository's start
	 * 
	 * {@inheritDoc}
	 * 
	 * @see fr.brarivan.dsl.viewpoint.collab.server.admin.api.AbstractRepositoryManager#postStart(fr.brarivan.dsl.viewpoint.collab.server.admin.api.repository.RepositoryData)
	 */
	@Override
	public IStatus postStart(RepositoryData data) {
		String repositoryName = data.getRepositoryName();
		// The extension is started with the repository's own XML file, e.g.
		// "/conf/repo1/repo1.xml" for repository "repo1".
		Path path = Paths.get(data.getConfigurationFolderPath(), repositoryName, repositoryName + CDOServerConfigFileUtil.XML_FILE_EXTENSION);
		IStatus status = initSecurityManager(path.toFile());
		// The parent post-start step runs whether or not the security extension started.
		super.postStart(data);
		return status;
	}

	/**
	 * Starts the CDO security extension on a configuration file, which creates the security managers of its
	 * repositories, then lets the admin's own user into them.
	 * 
	 * @param repositoryConfigFile
	 *            the configuration file
	 * @return the status of the start
	 */
	public static IStatus initSecurityManager(File repositoryConfigFile) {
		IStatus status = Status.OK_STATUS;
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IConfigurationElement[] configElements = registry
				.getConfigurationElementsFor("org.eclipse.emf.cdo.server", "appExtensions"); //$NON-NLS-1$ //$NON-NLS-2$
		// Every matching contribution is started; if several fail, the status keeps only the last
		// error.
		for (IConfigurationElement element : configElements) {
			if ("appExtension".equals(element.getName()) //$NON-NLS-1$
					&& CDO_SERVER_INTERNAL_SECURITY_EXTENSION.equals(element.getAttribute("class"))) { //$NON-NLS-1$
				try {
					final IAppExtension appExtension = (IAppExtension) element.createExecutableExtension("class"); //$NON-NLS-1$
					appExtension.start(repositoryConfigFile);
					for (String repositoryName : OM.Activator.getRepositoryConfigurator().getRepositoryNamesFromConfigurationFile(repositoryConfigFile)) {
						CDORepositoryUtil.getRepositoryFromName(repositoryName).ifPresent(repository -> SpecialUserUtil
								.setSpecialUserCheck(SecurityManagerUtil.getSecurityManager(repository), repositoryName));
					}
				} catch (Exception e) {
					String error = "The security extension has not been started"; //$NON-NLS-1$
					OM.LOG.error(error, e);
					status = new Status(IStatus.ERROR, OM.BUNDLE_ID, error, e);
				}
			}
		}
		return status;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see fr.brarivan.dsl.viewpoint.collab.server.admin.api.IRepositoryManager#getAllUsers(java.lang.String)
	 * 
	 * @param repositoryName {@link String}
	 */
	@Override
	public List<SimpleUser> getAllUsers(String repositoryName) {
		List<SimpleUser> users = new ArrayList<>();

		// An unknown repository name gives an empty Optional, so the result is then an empty list
		// rather than an error.
		Optional<InternalRepository> repository = CDORepositoryUtil.getRepositoryFromName(repositoryName);
		// All users of the repository's realm
		final Stream<User> cdoUsers = repository
				.map(SecurityManagerUtil::getSecurityManager) //
				.map(ISecurityManager::getRealm) //
				.map(Realm::getAllUsers) //
				.map(Stream::of) //
				.orElseGet(Stream::empty) //
				.flatMap(List<User>::stream);
		// Map to SimpleUser skipping special users
		List<SimpleUser> simpleUsers = cdoUsers.filter(user -> !SpecialUserUtil.isSpecialUser(user.getId())).map(UserUtil::mapToSimpleUser).collect(Collectors.toList());
		users.addAll(simpleUsers);

		return users;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see fr.brarivan.dsl.viewpoint.collab.server.admin.api.IRepositoryManager#createUser(fr.brarivan.dsl.viewpoint.collab.server.admin.api.repository.RepositoryData,
	 *      fr.brarivan.dsl.viewpoint.collab.server.admin.api.user.NewUser)
	 * 
	 * @param repositoryData {@link RepositoryData}
	 * @param newUser {@link NewUser}
	 */
	@Override
	public IStatus createUser(RepositoryData repositoryData, NewUser newUser) {
		IStatus status = Status.OK_STATUS;
		String repositoryName = repositoryData.getRepositoryName();

		CDOTransactionHelper helper = new CDOTransactionHelper();
		CDOTransaction transaction = helper.getOrCreateTransaction(repositoryName);
		try {
			status = UserUtil.createUser(newUser, transaction, repositoryName);
			if (status.isOK()) {
				transaction.setCommitComment("[User Profile] Create user " + newUser.getId());
				transaction.commit();
			} else {
				// When user creation reports a problem, rolling back discards whatever it already
				// changed in the transaction.
				transaction.rollback();
			}
		} catch (CommitException e) {
			status = new Status(IStatus.ERROR, OM.BUNDLE_ID,
					CDOTransactionHelper.COMMIT_ERROR_MESSAGE, e);
			transaction.rollback();
		} finally {
			// The transaction is disposed on every path, including commit failure.
			helper.disposeTransaction();
		}
		return status;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see fr.brarivan.dsl.viewpoint.collab.server.admin.api.IRepositoryManager#deleteUser(fr.brarivan.dsl.viewpoint.collab.server.admin.api.repository.RepositoryData,
	 *      java.lang.String)
	 * 
	 * @param repositoryData {@link RepositoryData}
	 * @param username {@link String}
	 */
	@Override
	public IStatus deleteUser(RepositoryData repositoryData, String username) {
		IStatus status = Status.OK_STATUS;
		CDOTransactionHelper helper = new CDOTransactionHelper();
		CDOTransaction transaction = helper.getOrCreateTransaction(repositoryData.getRepositoryName());
		try {
			Optional<User> deletedUser = UserUtil.deleteUser(transaction, username);
			transaction.setCommitComment("[User Profile] Delete user " + username);
			// The commit happens even when no user was deleted; the missing user is only reported
			// through the returned status.
			transaction.commit();
			if (!deletedUser.isPresent()) {
				status = new Status(IStatus.ERROR, OM.BUNDLE_ID,
						String.format("The user %1$s was not present.", username));
			}
		} catch (CommitException e) {
			status = new Status(IStatus.ERROR, OM.BUNDLE_ID,
					String.format("An error occurred during the commit. The user %1$s has not been deleted.",
							username),
					e);
		} finally {
			helper.disposeTransaction();
		}
		return status;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see fr.brarivan.dsl.viewpoint.collab.server.admin.api.IRepositoryManager#postSharedModelingProjectCreation(fr.brarivan.dsl.viewpoint.collab.server.admin.api.project.NewSharedModelingProject)
	 * 
	 * @param newProject {@link NewSharedModelingProject}
	 */
	@Override
	public IStatus postSharedModelingProjectCreation(NewSharedModelingProject newProject) {
		IStatus status = Status.OK_STATUS;
		String repositoryName = newProject.getRepositoryName();
		String projectName = newProject.getProjectName();

		CDOTransactionHelper helper = new CDOTransactionHelper();
		CDOTransaction transaction = helper.getOrCreateTransaction(repositoryName);
		try {
			Realm realm = CommonUtil.getRealmFromTransaction(transaction);
			// The role is named after the project, so each shared project gets its own writer role
			// in the repository's realm.
			Role projectsWriter = realm.addRole(projectName);
			projectsWriter.getPermissions().add(SF.createResourcePermission("/" + projectName, //$NON-NLS-1$
					Access.WRITE));
			// The second permission is a pattern covering every path below the project, while the
			// first covers the project root itself; for project "P" they are "/P" and "/P/.*".
			projectsWriter.getPermissions().add(SF.createResourcePermission("/" + projectName + "/.*", //$NON-NLS-1$
					Access.WRITE));
			transaction.setCommitComment("[User Profile] Set permissions for project " + projectName); //$NON-NLS-1$

			transaction.commit();
		} catch (CommitException e) {
			status = new Status(IStatus.ERROR, OM.BUNDLE_ID,
					ROLES_CREATION_ERROR_MESSAGE, e);
			transaction.rollback();
		} finally {
			helper.disposeTransaction();
		}
		return status;
	}

	/**
	 * Return the key of the service to associate it with its command line argument.
	 * 
	 * {@inheritDoc}
	 * 
	 * @see fr.brarivan.dsl.viewpoint.collab.server.admin.api.IRepositoryManager#getKey()
	 */
	@Override
	public String getKey() {
		return KEY;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see fr.brarivan.dsl.viewpoint.collab.server.admin.api.IRepositoryManager#validateData(java.util.Map)
	 * 
	 * @param data {@link Map} of Property names -> Object values
	 */
	@Override
	public String validateData(Map<String, Object> data) {
		String diagnostic = null;
		Object admins = data.get("administrators"); //$NON-NLS-1$
		// Every branch sets a message; a valid list yields "NO_ISSUE_DIAGNOSTIC" rather than null.
		if (admins == null) {
			diagnostic = AdminServerCommonConstants.EMPTY_ADMINISTRATORS_LIST_DIAGNOSTIC;
		} else if (!(admins instanceof Collection<?>)) {
			diagnostic = AdminServerCommonConstants.ADMINISTRATORS_LIST_REQUIRED_DIAGNOSTIC;
		} else {
			diagnostic = validateAdministratorsList((Collection<?>) admins);
		}
		if (AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC.equals(diagnostic)) {
			diagnostic = validateAuthenticationData(data);
		}
		return diagnostic;
	}

	/**
	 * Verify if the administrators list is valid.
	 * 
	 * @param admins {@link Collection} of administrator objects.
	 * @return A diagnostic message if the list is not valid, or "NO_ISSUE_DIAGNOSTIC".
	 */
	private String validateAdministratorsList(Collection<?> admins) {
		String diagnostic = AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC;
		// An empty collection is rejected with the same message as a missing one.
		if (admins.isEmpty()) {
			diagnostic = AdminServerCommonConstants.EMPTY_ADMINISTRATORS_LIST_DIAGNOSTIC;
		} else {
			// Every element must be a map before any field is checked, so a single non-map entry
			// stops the per-administrator checks.
			boolean invalid = admins.stream().anyMatch(a -> !(a instanceof Map<?, ?>));
			if (invalid) {
				diagnostic = AdminServerCommonConstants.INVALID_ADMINISTRATOR_NOT_ALLOWED_DIAGNOSTIC;
			} else {
				// The set drops identical messages, so several administrators with the same
				// problem yield that message once; the order of the joined lines is not fixed.
				Set<String> diagnostics = admins.stream()//
						.map(Map.class::cast)//
						.map(this::validateAdministrator)//
						.filter(diag -> !AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC.equals(diag))
						.collect(Collectors.toSet());
				if (!diagnostics.isEmpty()) {
					// Distinct diagnostics are returned one per line.
					diagnostic = diagnostics.stream().collect(Collectors.joining(System.lineSeparator()));
				}
			}
		}
		return diagnostic;
	}

	/**
	 * Verify if the administrator object is valid.
	 * 
	 * @param admin {@link Map} object representing the administrator.
	 * @return A diagnostic message if the administrator is not valid, or "NO_ISSUE_DIAGNOSTIC".
	 */
	protected String validateAdministrator(Map<String, Object> admin) {
		String diagnostic = AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC;
		StringBuilder detectedIssues = new StringBuilder();
		Object login = admin.get("login"); //$NON-NLS-1$
		Object password = admin.get("password"); //$NON-NLS-1$
		// Login and password are checked independently, so one administrator can report both
		// problems in a single diagnostic.
		if (!(login instanceof String)) {
			AdminServletValidator.completeDiagnostic(detectedIssues, AdminServerCommonConstants.INVALID_ADMINISTRATOR_LOGIN_DIAGNOSTIC);
		} else if (StringUtil.isEmpty(login.toString())) {
			AdminServletValidator.completeDiagnostic(detectedIssues, AdminServerCommonConstants.EMPTY_ADMINISTRATOR_LOGIN_DIAGNOSTIC);
		}
		if (!(password instanceof String)) {
			AdminServletValidator.completeDiagnostic(detectedIssues, AdminServerCommonConstants.INVALID_ADMINISTRATOR_PASSWORD_DIAGNOSTIC);
		} else if (StringUtil.isEmpty(password.toString())) {
			AdminServletValidator.completeDiagnostic(detectedIssues, AdminServerCommonConstants.EMPTY_ADMINISTRATOR_PASSWORD_DIAGNOSTIC);
		}
		if (detectedIssues.length() > 0) {
			diagnostic = detectedIssues.toString();
		}
		return diagnostic;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see fr.brarivan.dsl.viewpoint.collab.server.admin.api.IRepositoryManager#validateNewUser(fr.brarivan.dsl.viewpoint.collab.server.admin.api.user.NewUser,
	 *      java.lang.String)
	 * 
	 * @param user {@link NewUser}
	 * @param repositoryName {@link String}
	 */
	@Override
	public String validateNewUser(NewUser user, String repositoryName) {
		String diagnostic = AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC;
		StringBuilder detectedIssues = new StringBuilder();
		// The password is checked only when passwords are stored; subclasses that override
		// shouldStorePassword skip this check.
		if (shouldStorePassword()) {
			String diag = UserUtil.validateUserPassword(user.getPassword());
			if (!AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC.equals(diag)) {
				AdminServletValidator.completeDiagnostic(detectedIssues, diag);
			}
		}
		List<String> permissions = user.getPermissions();
		// A null or empty permission list is accepted; only blank entries inside a non-empty list
		// are rejected, reported once however many there are.
		if (permissions != null && !permissions.isEmpty()) {
			boolean invalid = permissions.stream().anyMatch(StringUtil::isEmpty);
			if (invalid) {
				AdminServletValidator.completeDiagnostic(detectedIssues, AdminServerCommonConstants.EMPTY_PERMISSIONS_DIAGNOSTIC);
			}
		}
		if (detectedIssues.length() > 0) {
			diagnostic = detectedIssues.toString();
		}
		return diagnostic;
	}

	/**
	 * Return true if the password of users should be stored, false otherwise.
	 * 
	 * @return True.
	 */
	protected boolean shouldStorePassword() {
		// Subclasses can return false to skip password validation for new users.
		return true;
	}

	/**
	 * Recognizes a repository whose security manager is a user profile manager.
	 */
	@Override
	public boolean canHandleAuthenticationType(IRepository repository) {
		return SecurityManagerUtil.getSecurityManager(repository) instanceof CollabUserProfileManager;
	}

}
