package fr.brarivan.dsl.viewpoint.collab.server.admin.api;

/**
 * Contains common strings used across the admin server plugin.
 *
 */
public final class AdminServerCommonConstants {
	
	/**
	 * The MIME-TYPE for the Content-Type header specifying that a JSON content is expected.
	 */
	public static final String CONTENT_TYPE_APPLICATION_JSON = "application/json";
	
	/**
	 * Indicates that there is no issue.
	 */
	public static final String NO_ISSUE_DIAGNOSTIC = "NO_ISSUE_DIAGNOSTIC";
	
	/**
	 * The message displayed when the repository name is empty.
	 */
	public static final String EMPTY_REPOSITORY_NAME_DIAGNOSTIC = "The repository name is empty.";
	
	/**
	 * The message displayed when the project name is empty.
	 */
	public static final String EMPTY_PROJECT_NAME_DIAGNOSTIC = "The project name is empty.";
	
	/**
	 * The message displayed when the repository is not started.
	 */
	public static final String REPOSITORY_NOT_STARTED_DIAGNOSTIC = "The repository %1$s is not started.";
	
	/**
	 * The message displayed when the repository is not stopped.
	 */
	public static final String REPOSITORY_NOT_STOPPED_DIAGNOSTIC = "The repository %1$s is not stopped.";
	
	/**
	 * The message displayed when the repository has not been found.
	 */
	public static final String REPOSITORY_NOT_FOUND_DIAGNOSTIC = "The repository %1$s has not been found.";
	
	/**
	 * The message displayed when the repository has not been deleted.
	 */
	public static final String NOT_DELETED_REPOSITORY_MESSAGE = "The repository %1$s has not been deleted.";

	/**
	 * The message displayed when the repository already exists.
	 */
	public static final String ALREADY_EXISTING_REPOSITORY_DIAGNOSTIC = "The repository %1$s already exists.";
	
	/**
	 * The message displayed when the datasource type is empty.
	 */
	public static final String EMPTY_DATASOURCE_TYPE_DIAGNOSTIC = "The datasource type attribute is empty.";

	/**
	 * The message displayed when the type of datasource is not handled by any extension.
	 */
	public static final String NOT_HANDLED_DATASOURCE_TYPE_DIAGNOSTIC = "The datasource type %1$s is not handled by any extensions.";
	
	/**
	 * The message displayed when the type of authentication is not handled by any extension.
	 */
	public static final String NOT_HANDLED_AUTENTICATION_TYPE_DIAGNOSTIC = "The authentication type %1$s is not handled by any extensions.";
	
	/**
	 * The message displayed when the repository name is invalid.
	 */
	public static final String INVALID_REPOSITORY_NAME_DIAGNOSTIC = "The repository name %1$s is not valid.";

	/**
	 * The message displayed when the cdo-server.xml file is not valid compared to the init.json file.
	 */
	public static final String INVALID_REPOSITORY_CONFIGURATION_FILE_DIAGNOSTIC = "The cdo-server.xml file of repository %1$s is not valid compared to the init.json file.";
	
	/**
	 * The message displayed when the h2 server port is empty.
	 */
	public static final String EMPTY_H2_SERVER_PORT_DIAGNOSTIC = "The port is empty.";

	/**
	 * The message displayed when the port is invalid.
	 */
	public static final String INVALID_PORT_DIAGNOSTIC = "The port number must be an integer.";

	/**
	 * The message displayed when the port is already in use.
	 */
	public static final String ALREADY_USED_PORT_DIAGNOSTIC = "The port number is already in use by another H2 Server.";

	/**
	 * The message displayed when the data used to configure the database are empty.
	 */
	public static final String EMPTY_DATASOURCE_DATA_DIAGNOSTIC = "The data used to configure the database are empty.";

	/**
	 * The message displayed for any invalid data.
	 */
	public static final String INVALID_DATA_DIAGNOSTIC = "The data are invalid.";
	
	/**
	 * The message displayed for empty ldap url.
	 */
	public static final String EMPTY_LDAP_URL_DIAGNOSTIC = "The url to the ldap server is empty.";
	
	/**
	 * The message displayed for empty dn pattern.
	 */
	public static final String EMPTY_LDAP_DN_PATTERN_DIAGNOSTIC = "The dn pattern used to identify users over ldap is empty.";

	/**
	 * The message displayed when the list of users is empty.
	 */
	public static final String EMPTY_USERS_LIST_DIAGNOSTIC = "The list of users is empty.";

	/**
	 * The message displayed when the list of administrators is empty.
	 */
	public static final String EMPTY_ADMINISTRATORS_LIST_DIAGNOSTIC = "The list of administrators is empty.";

	/**
	 * The message displayed when users are not a collection of users.
	 */
	public static final String USERS_LIST_REQUIRED_DIAGNOSTIC = "Users must be a collection of users.";

	/**
	 * The message displayed when administrators are not a collection of administrators.
	 */
	public static final String ADMINISTRATORS_LIST_REQUIRED_DIAGNOSTIC = "Administrators must be a collection of administrators.";

	/**
	 * The message displayed for empty user login.
	 */
	public static final String EMPTY_USER_LOGIN_DIAGNOSTIC = "At least one user login is empty.";
	
	/**
	 * The message displayed for empty administrator login.
	 */
	public static final String EMPTY_ADMINISTRATOR_LOGIN_DIAGNOSTIC = "At least one administrator login is empty.";
	
	/**
	 * The message displayed for empty user password.
	 */
	public static final String EMPTY_USER_PASSWORD_DIAGNOSTIC = "At least one user password is empty.";
	
	/**
	 * The message displayed for empty administrator password.
	 */
	public static final String EMPTY_ADMINISTRATOR_PASSWORD_DIAGNOSTIC = "At least one administrator password is empty.";

	/**
	 * The message displayed for invalid users.
	 */
	public static final String INVALID_USER_NOT_ALLOWED_DIAGNOSTIC = "At least one user is invalid.";

	/**
	 * The message displayed for invalid administrators.
	 */
	public static final String INVALID_ADMINISTRATOR_NOT_ALLOWED_DIAGNOSTIC = "At least one administrator is invalid.";

	/**
	 * The message displayed for invalid user login.
	 */
	public static final String INVALID_USER_LOGIN_DIAGNOSTIC = "At least one user login is invalid.";
	
	/**
	 * The message displayed for invalid administrator login.
	 */
	public static final String INVALID_ADMINISTRATOR_LOGIN_DIAGNOSTIC = "At least one administrator login is invalid.";
	
	/**
	 * The message displayed for invalid user password.
	 */
	public static final String INVALID_USER_PASSWORD_DIAGNOSTIC = "At least one user password is invalid.";
	
	/**
	 * The message displayed for invalid administrator password.
	 */
	public static final String INVALID_ADMINISTRATOR_PASSWORD_DIAGNOSTIC = "At least one administrator password is invalid.";
	
	/**
	 * The message displayed for invalid ldap url.
	 */
	public static final String INVALID_LDAP_URL_DIAGNOSTIC = "The ldap url must be string.";
	
	/**
	 * The message displayed for invalid ldap dn pattern.
	 */
	public static final String INVALID_LDAP_DN_PATTERN_DIAGNOSTIC = "The ldap dn pattern must be a string.";
	
	/**
	 * The message displayed when there is no password and the export encryption has been requested.
	 */
	public static final String NO_PROVIDED_PASSWORD_FOR_REPOSITORY_EXPORT_ENCRYPTION_DIAGNOSTIC = "The export encryption has been requested but no password has been provided.";
	
	/**
	 * The message displayed for no provided password.
	 */
	public static final String NO_PASSWORD_PROVIDED_DIAGNOSTIC = "The password has not been provided.";
	
	/**
	 * The message displayed for empty permissions.
	 */
	public static final String EMPTY_PERMISSIONS_DIAGNOSTIC = "Some permissions are null or empty.";

	/**
	 * The message displayed for empty user username.
	 */
	public static final String EMPTY_USERNAME_DIAGNOSTIC = "The user name is empty.";

	/**
	 * The message displayed for empty user username to update.
	 */
	public static final String EMPTY_USERNAME_TO_UPDATE_DIAGNOSTIC = "The username of the user to update is empty.";
	
	/**
	 * The message displayed when the user already exists.
	 */
	public static final String ALREADY_EXISTING_USER_DIAGNOSTIC = "The user is already registered for repository %1$s.";
	
	/**
	 * The message displayed when users are not managed by the repository manager.
	 */
	public static final String USERS_NOT_MANAGED_DIAGNOSTIC = "Users are not managed by this repository manager.";

	/**
	 * The message displayed when the user is not found in the repository.
	 */
	public static final String USER_NOT_FOUND_IN_REPOSITORY = "The user %1$s has not been found in the repository %2$s.";

	/**
	 * The message displayed when the user username to update is different from the username contained in the data to use to update the user.
	 */
	public static final String USER_TO_UPDATE_INCOHERENT_NAME_DIAGNOSTIC = "The user name of the user (%1$s) to update is not the same than the user name provided in data used to update (%2$s).";
	
	/**
	 * The message displayed when no repository data have been found for the repository.
	 */
	public static final String NO_REPOSITORY_DATA_FOUND_ERROR = "No repository data has been found for the repository %1$s.";

	/**
	 * The message displayed when no repository managers have been found for the given key.
	 */
	public static final String NO_REPOSITORY_MANAGER_FOUND_ERROR = "No repository manager has been found for the key %1$s.";

	/**
	 * The message displayed for invalid OpenID Connect discovery url.
	 */
	public static final String INVALID_OPENID_CONNECT_DISCOVERY_URL_DIAGNOSTIC = "The OpenID Connect discovery url must be a string.";

	/**
	 * The message displayed for invalid OpenID Connect client ID.
	 */
	public static final String INVALID_OPENID_CONNECT_CLIENT_ID_DIAGNOSTIC = "The OpenID Connect client ID must be a string.";

	/**
	 * The message displayed for invalid OpenID Connect tenant.
	 */
	public static final String INVALID_OPENID_CONNECT_TENANT_DIAGNOSTIC = "The OpenID Connect tenant must be a string.";

	/**
	 * The message displayed for empty OpenID Connect discovery url.
	 */
	public static final String EMPTY_OPENID_CONNECT_DISCOVERY_URL = "The OpenID Connect discovery url is empty.";

	/**
	 * The message displayed for empty OpenID Connect client ID.
	 */
	public static final String EMPTY_OPENID_CONNECT_CLIENT_ID_DIAGNOSTIC = "The OpenID Connect client ID is empty.";

	/**
	 * The message displayed for empty OpenID Connect tenant.
	 */
	public static final String EMPTY_OPENID_CONNECT_TENANT_DIAGNOSTIC = "The OpenID Connect tenant is empty.";

	/**
	 * Never instantiated. The %1$s and %2$s placeholders are positional String.format arguments,
	 * so callers must pass values in that order. For example, USER_NOT_FOUND_IN_REPOSITORY takes
	 * the user name first and the repository name second, and
	 * USER_TO_UPDATE_INCOHERENT_NAME_DIAGNOSTIC takes the name of the user to update before the
	 * name found in the update data. Messages without placeholders are used as they stand.
	 * NO_ISSUE_DIAGNOSTIC holds its own name rather than a sentence, so code compares against it
	 * as a marker instead of showing it.
	 */
	private AdminServerCommonConstants() {
	}
}
