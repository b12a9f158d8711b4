package fr.brarivan.dsl.viewpoint.collab.server.admin.api;

import fr.brarivan.dsl.viewpoint.collab.server.admin.api.project.NewSharedModelingProject;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.repository.NewRepository;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.repository.RepositoryData;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.user.NewUser;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.user.SimpleUser;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.contribution.DefaultRepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.extension.repositorymanager.RepositoryManagerService;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.repository.CDORepositoryUtil;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.repository.CDOServerConfigFileUtil;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.util.StringUtil;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Pattern;

/**
 * Utility class for the validation of admin operations.
 * 
 */
public final class AdminServletValidator {

    /**
     * The validation pattern of the repository name.
     */
    private static final String VALID_REPOSITORY_NAME_PATTERN = "^[-_\\p{Alnum}]+$"; //$NON-NLS-1$

    /**
     * The requirement of the repository status.
     * 
     */
    public enum RequiredRepositoryStatus {
        /**
         * The repository can be in any status.
         */
        NONE,
        /**
         * The repository must be started.
         */
        STARTED,
        /**
         * The repository must be stopped.
         */
        STOPPED
    }

    /**
     * Constructor.
     */
    private AdminServletValidator() {
    }

    /**
     * Validate a {@link NewRepository}.
     * 
     * @param repository
     *            The new repository.
     * @return The diagnostic (a error message, "NO_ISSUE_DIAGNOSTIC" if no issue).
     */
    public static String validate(NewRepository repository) {
        // Issues from the name, authentication and datasource checks are all collected, so one
        // call can report several problems, one per line.
        String diagnostic = AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC;

        final String repositoryName = repository.getRepositoryName();
        final String authenticationType = repository.getAuthenticationType();
        final String datasourceType = repository.getDatasourceType();

        final StringBuilder detectedIssues = new StringBuilder();

        // The existence check runs only for a well-formed name, so a malformed name yields only
        // the format message.
        final String repositoryNameDiagnostic = validateRepositoryName(repositoryName);
        if (!AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC.equals(repositoryNameDiagnostic)) {
            completeDiagnostic(detectedIssues, repositoryNameDiagnostic);
        } else {
            if (CDORepositoryUtil.isExistingRepository(repositoryName)) {
                completeDiagnostic(detectedIssues,
                        String.format(AdminServerCommonConstants.ALREADY_EXISTING_REPOSITORY_DIAGNOSTIC, repositoryName));
            }
        }

        // An empty authentication type passes here. The data check below then returns early, so no
        // authentication is required.
        final String authenticationTypeDiagnostic = validateAuthenticationType(authenticationType);
        if (!AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC.equals(authenticationTypeDiagnostic)) {
            completeDiagnostic(detectedIssues, authenticationTypeDiagnostic);
        } else {
            // The data is only checked once the type is known to an extension, so a type with no
            // extension never has its data validated.
            final String authenticationDataDiagnostic = validateAuthenticationData(authenticationType,
                    repository.getAuthenticationData());
            if (!AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC.equals(authenticationDataDiagnostic)) {
                completeDiagnostic(detectedIssues, authenticationDataDiagnostic);
            }
        }

        // Unlike the authentication type, an empty datasource type is an error.
        final String datasourceTypeDiagnostic = validateDatasourceType(datasourceType);
        if (!AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC.equals(datasourceTypeDiagnostic)) {
            completeDiagnostic(detectedIssues, datasourceTypeDiagnostic);
        } else {
            // A manager is only asked to validate data after its datasource type passed, so the
            // type is non-empty and has an extension.
            final String datasourceDataDiagnostic = validateDatasourceData(datasourceType,
                    repository.getDatasourceData());
            if (!AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC.equals(datasourceDataDiagnostic)) {
                completeDiagnostic(detectedIssues, datasourceDataDiagnostic);
            }
        }

        // The builder stays empty only when no check appended anything, so the "no issue" result
        // means every check passed.
        if (detectedIssues.length() > 0) {
            diagnostic = detectedIssues.toString();
        }
        return diagnostic;
    }

    /**
     * Validate the authentication type.
     * 
     * @param authenticationType
     *            the authentication type to validate.
     * @return The diagnostic (a error message, "NO_ISSUE_DIAGNOSTIC" if no issue).
     */
    private static String validateAuthenticationType(String authenticationType) {
        String diagnostic = AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC;

        // The lookup is skipped for an empty type, so "no authentication type" is accepted.
        if (!StringUtil.isEmpty(authenticationType)) {
            final IRepositoryManager repositoryManager = RepositoryManagerService.getInstance()
                    .getRepositoryManager(authenticationType);
            // A DefaultRepositoryManager coming back from the lookup is taken to mean that no
            // extension registered this key.
            if (repositoryManager instanceof DefaultRepositoryManager) {
                diagnostic = String.format(AdminServerCommonConstants.NOT_HANDLED_AUTENTICATION_TYPE_DIAGNOSTIC,
                        authenticationType);
            }
        }

        return diagnostic;
    }

    /**
     * Validate the authentication data.
     * 
     * @param authenticationType
     *            the authentication type of the data to validate.
     * @param authenticationData
     *            the authentication data to validate.
     * @return The diagnostic (a error message, "NO_ISSUE_DIAGNOSTIC" if no issue).
     */
    private static String validateAuthenticationData(String authenticationType,
            Map<String, Object> authenticationData) {
        String diagnostic = AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC;
        if (StringUtil.isEmpty(authenticationType)) {
            return diagnostic;
        }
        final IRepositoryManager repositoryManager = RepositoryManagerService.getInstance()
                .getRepositoryManager(authenticationType);
        // The authentication data is validated by the appropriate repository manager.
        final String managerDiagnostic = repositoryManager.validateData(authenticationData);
        if (!AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC.equals(managerDiagnostic)) {
            diagnostic = managerDiagnostic;
        }
        return diagnostic;
    }

    /**
     * Validate the data source type.
     * 
     * @param datasourceType
     *            the data source type to validate.
     * @return The diagnostic (a error message, "NO_ISSUE_DIAGNOSTIC" if no issue).
     */
    private static String validateDatasourceType(String datasourceType) {
        String diagnostic = AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC;

        if (StringUtil.isEmpty(datasourceType)) {
            diagnostic = AdminServerCommonConstants.EMPTY_DATASOURCE_TYPE_DIAGNOSTIC;
        } else {
            final IRepositoryManager repositoryManager = RepositoryManagerService.getInstance()
                    .getRepositoryManager(datasourceType);
            if (repositoryManager instanceof DefaultRepositoryManager) {
                diagnostic = String.format(AdminServerCommonConstants.NOT_HANDLED_DATASOURCE_TYPE_DIAGNOSTIC,
                        datasourceType);
            }
        }

        return diagnostic;
    }

    /**
     * Validate the data source data.
     * 
     * @param datasourceType
     *            the data source type of the data to validate.
     * @param datasourceData
     *            the data source data to validate.
     * @return The diagnostic of the repository manager handling the data source type.
     */
    private static String validateDatasourceData(String datasourceType, Map<String, Object> datasourceData) {
        // There is no empty-type guard here. Callers run validateDatasourceType first and call
        // this only when it passed. The manager's diagnostic is returned as is, so it must follow
        // the "NO_ISSUE_DIAGNOSTIC" convention.
        IRepositoryManager repositoryManager = RepositoryManagerService.getInstance()
                .getRepositoryManager(datasourceType);

        // The datasource data is validated by the appropriate repository manager.
        return repositoryManager.validateData(datasourceData);
    }

    /**
     * Validate a {@link NewUser}.
     * 
     * @param newUser
     *            The new user.
     * @param repositoryName
     *            The repository into which the userName will registered.
     * @return The diagnostic (a error message, "NO_ISSUE_DIAGNOSTIC" if no issue).
     */
    public static String validate(NewUser newUser, String repositoryName) {
        String diagnostic = AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC;

        final StringBuilder detectedIssues = new StringBuilder();

        // The three stages run in order, and each one runs only if the previous one passed. First
        // the repository must be valid, existing and started. Then the user must be absent. Only
        // then is the user's own data checked. At most one stage's message is reported.
        final String repositoryReadyForOperationDiagnostic = validateRepositoryReadyForOperation(repositoryName);
        if (!AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC.equals(repositoryReadyForOperationDiagnostic)) {
            completeDiagnostic(detectedIssues, repositoryReadyForOperationDiagnostic);
        } else {

            final String userExistsDiagnostic = validateUserDoesNotExist(repositoryName, newUser.getId());
            if (AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC.equals(userExistsDiagnostic)) {
                final String newUserDiagnostic = validateNewUser(newUser, repositoryName);
                if (!AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC.equals(newUserDiagnostic)) {
                    completeDiagnostic(detectedIssues, newUserDiagnostic);
                }
            } else {
                completeDiagnostic(detectedIssues, userExistsDiagnostic);
            }
        }

        if (detectedIssues.length() > 0) {
            diagnostic = detectedIssues.toString();
        }

        return diagnostic;
    }

    /**
     * Validate a repository to prepare for an operation.
     * 
     * @param repositoryName
     *            The name of the repository to validate.
     * @return The diagnostic (a error message, "NO_ISSUE_DIAGNOSTIC" if no issue).
     */
    public static String validateRepositoryReadyForOperation(String repositoryName) {
        String diagnostic = AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC;
        // The name format is checked before the repository is looked up, so a malformed name never
        // reaches the existence or status checks.
        String repositoryNameDiagnostic = validateRepositoryName(repositoryName);

        if (!AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC.equals(repositoryNameDiagnostic)) {
            diagnostic = repositoryNameDiagnostic;
        } else {
            // Adding a user requires a started repository.
            String repositoryDiagnostic = validateRepository(repositoryName, RequiredRepositoryStatus.STARTED);

            if (!AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC.equals(repositoryDiagnostic)) {
                diagnostic = repositoryDiagnostic;
            }
        }

        return diagnostic;
    }

    /**
     * Validate a new user to register in a repository.
     * 
     * @param newUser
     *            The new user.
     * @param repositoryName
     *            The repository into which the userName will registered.
     * @return The diagnostic (a error message, "NO_ISSUE_DIAGNOSTIC" if no issue).
     */
    public static String validateNewUser(NewUser newUser, String repositoryName) {
        final String userId = newUser.getId();
        String diagnostic;
        // An empty id is rejected before any repository lookup.
        if (StringUtil.isEmpty(userId)) {
            diagnostic = AdminServerCommonConstants.EMPTY_USERNAME_DIAGNOSTIC;
        } else {
            final Optional<RepositoryData> optionalRepositoryData = CDOServerConfigFileUtil.getInstance()
                    .getRepositoryData(repositoryName);
            // When no data is recorded for the repository, the manager is looked up with an empty
            // authentication type instead of failing here.
            final String authType = optionalRepositoryData.map(RepositoryData::getAuthenticationType).orElseGet(String::new);

            final IRepositoryManager repositoryManager = RepositoryManagerService.getInstance()
                    .getRepositoryManager(authType);
            // The result comes straight from the manager, so a manager must return
            // "NO_ISSUE_DIAGNOSTIC" to signal success.
            diagnostic = repositoryManager.validateNewUser(newUser, repositoryName);
        }
        return diagnostic;
    }

    /**
     * Validate a repository.
     * 
     * @param repositoryName
     *            The name of the repository to validate.
     * @param expectedStatus
     *            The expected repository status.
     * @return The diagnostic (a error message, "NO_ISSUE_DIAGNOSTIC" if no issue).
     */
    public static String validateRepository(String repositoryName, RequiredRepositoryStatus expectedStatus) {
        String diagnostic = AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC;
        // Existence is checked first so that the status of a missing repository is never queried.
        if (!CDORepositoryUtil.isExistingRepository(repositoryName)) {
            diagnostic = String.format(AdminServerCommonConstants.REPOSITORY_NOT_FOUND_DIAGNOSTIC, repositoryName);
        }

        if (AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC.equals(diagnostic)) {
            diagnostic = validateRepositoryStatus(repositoryName, expectedStatus);
        }
        return diagnostic;
    }

    /**
     * Validate a repository to export data.
     * 
     * @param repositoryName
     *            The name of the repository to validate.
     * @param needsEncryption
     *            If the encryption is requested.
     * @param password
     *            The password used to encrypt the exported data.
     * @param expectedStatus
     *            The expected repository status to export.
     * @return The diagnostic (a error message, "NO_ISSUE_DIAGNOSTIC" if no issue).
     */
    public static String validateRepositoryReadyForExport(String repositoryName, boolean needsEncryption,
            String password, RequiredRepositoryStatus expectedStatus) {
        String diagnostic = AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC;
        final StringBuilder detectedIssues = new StringBuilder();

        // This checks only the status, not the name or existence. With NONE, this step never
        // reports an issue.
        final String repositoryStatusDiagnostic = validateRepositoryStatus(repositoryName, expectedStatus);
        if (!AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC.equals(repositoryStatusDiagnostic)) {
            completeDiagnostic(detectedIssues, repositoryStatusDiagnostic);
        }

        // A password is required only when encryption is requested. Without encryption, any
        // password value is ignored.
        if (needsEncryption && StringUtil.isEmpty(password)) {
            completeDiagnostic(detectedIssues,
                    AdminServerCommonConstants.NO_PROVIDED_PASSWORD_FOR_REPOSITORY_EXPORT_ENCRYPTION_DIAGNOSTIC);
        }

        if (detectedIssues.length() > 0) {
            diagnostic = detectedIssues.toString();
        }

        return diagnostic;
    }

    /**
     * Validate a repository to import data.
     * 
     * @param repositoryName
     *            The name of the repository to validate.
     * @param bytesToImport
     *            The data to import.
     * @return The diagnostic (a error message, "NO_ISSUE_DIAGNOSTIC" if no issue).
     */
    public static String validateRepositoryReadyForImport(String repositoryName, byte[] bytesToImport) {
        String diagnostic = AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC;
        final StringBuilder detectedIssues = new StringBuilder();

        // bytesToImport must not be null, because its length is read directly. An empty array is
        // the only case caught here.
        if (bytesToImport.length <= 0) {
            completeDiagnostic(detectedIssues, "No data has been provided for the import.");
        }

        // The import is refused while remote connections remain on the repository.
        if (CDORepositoryUtil.activeRemoteConnectionsRemain(repositoryName)) {
            final List<String> activeRemoteUsers = CDORepositoryUtil.getActiveRemoteUsers(repositoryName);
            // The user list is rendered with List.toString. For example, two users u1 and u2 give
            // "(...remains ([u1, u2]))".
            completeDiagnostic(detectedIssues, String.format(
                    "The import will not be executed because some connections remains (%1$s)", activeRemoteUsers));
        }

        if (detectedIssues.length() > 0) {
            diagnostic = detectedIssues.toString();
        }

        return diagnostic;
    }

    /**
     * Validate the status of a repository.
     * 
     * @param repositoryName
     *            The name of the repository to validate.
     * @param expectedStatus
     *            The expected status of the repository.
     * @return The diagnostic (a error message, "NO_ISSUE_DIAGNOSTIC" if no issue).
     */
    public static String validateRepositoryStatus(String repositoryName, RequiredRepositoryStatus expectedStatus) {
        // expectedStatus must not be null, because equals is called on it. NONE matches neither
        // branch, so it always passes.
        String diagnostic = AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC;

        // Validate repository status
        if (expectedStatus.equals(RequiredRepositoryStatus.STARTED)
                && CDORepositoryUtil.isStopped(repositoryName)) {
            diagnostic = String.format(AdminServerCommonConstants.REPOSITORY_NOT_STARTED_DIAGNOSTIC, repositoryName);
        } else if (expectedStatus.equals(RequiredRepositoryStatus.STOPPED)
                && CDORepositoryUtil.isStarted(repositoryName)) {
            diagnostic = String.format(AdminServerCommonConstants.REPOSITORY_NOT_STOPPED_DIAGNOSTIC, repositoryName);
        }

        return diagnostic;
    }

    /**
     * Validate the consistency of the repository configuration file with the init.json file.
     * 
     * @param repositoryName
     *            The name of the repository to validate.
     * @return The diagnostic (a error message, "NO_ISSUE_DIAGNOSTIC" if no issue).
     */
    public static String validateRepositoryConfigurationFileConsistency(String repositoryName) {
        String diagnostic = AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC;

        // The result of the consistency check is only turned into a message here. The check itself
        // is delegated.
        if (!CDOServerConfigFileUtil.getInstance().checkCDORepositoryConfigurationFile(repositoryName)) {
            diagnostic = String.format(
                    AdminServerCommonConstants.INVALID_REPOSITORY_CONFIGURATION_FILE_DIAGNOSTIC,
                    repositoryName);
        }

        return diagnostic;
    }

    /**
     * Validate if a repository with the given repository name exists or not.
     *
     * @param repositoryName
     *            The name of the repository to validate.
     * 
     * @return The diagnostic (a error message, "NO_ISSUE_DIAGNOSTIC" if no issue).
     */
    public static String validateRepositoryExists(final String repositoryName) {
        String diagnostic = AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC;

        // This is the same existence test and message as validateRepository, without the status
        // check.
        if (!CDORepositoryUtil.isExistingRepository(repositoryName)) {
            diagnostic = String.format(AdminServerCommonConstants.REPOSITORY_NOT_FOUND_DIAGNOSTIC, repositoryName);
        }

        return diagnostic;
    }

    /**
     * Validate a repository name.
     * 
     * @param repositoryName
     *            the repository name to validate.
     * @return The diagnostic (a error message, "NO_ISSUE_DIAGNOSTIC" if no issue).
     */
    public static String validateRepositoryName(String repositoryName) {
        String diagnostic = AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC;

        // Empty is tested first so that it gets its own message rather than the format message.
        if (StringUtil.isEmpty(repositoryName)) {
            diagnostic = AdminServerCommonConstants.EMPTY_REPOSITORY_NAME_DIAGNOSTIC;
        } else if (!Pattern.matches(VALID_REPOSITORY_NAME_PATTERN, repositoryName)) {
            diagnostic = String.format(AdminServerCommonConstants.INVALID_REPOSITORY_NAME_DIAGNOSTIC, repositoryName);
        }

        return diagnostic;
    }

    /**
     * Validate a {@link NewSharedModelingProject}.
     * 
     * @param project
     *            The project to validate.
     * @return The diagnostic (a error message, "NO_ISSUE_DIAGNOSTIC" if no issue).
     */
    public static String validate(NewSharedModelingProject project) {
        String diagnostic = AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC;

        final String projectName = project.getProjectName();
        final String repositoryName = project.getRepositoryName();

        final StringBuilder detectedIssues = new StringBuilder();

        // Only the name formats are checked. Whether the repository exists or is started is not
        // verified here, and both name issues can be reported together.
        final String projectNameDiagnostic = validateProjectName(projectName);
        if (!AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC.equals(projectNameDiagnostic)) {
            completeDiagnostic(detectedIssues, projectNameDiagnostic);
        }
        final String repositoryNameDiagnostic = validateRepositoryName(repositoryName);
        if (!AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC.equals(repositoryNameDiagnostic)) {
            completeDiagnostic(detectedIssues, repositoryNameDiagnostic);
        }
        if (detectedIssues.length() != 0) {
            diagnostic = detectedIssues.toString();
        }
        return diagnostic;
    }

    /**
     * Validate a project name for a new project creation.
     * 
     * @param projectName
     *            The name of the project to validate.
     * @return The diagnostic (a error message, "NO_ISSUE_DIAGNOSTIC" if no issue).
     */
    public static String validateProjectName(String projectName) {
        String diagnostic = AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC;
        if (StringUtil.isEmpty(projectName)) {
            diagnostic = AdminServerCommonConstants.EMPTY_PROJECT_NAME_DIAGNOSTIC;
        }
        return diagnostic;
    }

    /**
     * This method check if the elements necessary to the update of a user is ok.
     * 
     * @param userName
     *            the user to update
     * @param userUpdate
     *            the update of the userName.
     * @return If the data to update a user are ok it returns "NO_ISSUE_DIAGNOSTIC", if no a diagnostic.
     */
    public static String validateUserReadyForUpdate(String userName, NewUser userUpdate) {
        // All three checks always run, so an empty id can produce both the empty message and the
        // mismatch message.
        String diagnostic = AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC;
        final StringBuilder detectedIssues = new StringBuilder();

        // Validating the username parameter.
        final String userNameDiagnostic = validateUserName(userName);
        if (!AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC.equals(userNameDiagnostic)) {
            completeDiagnostic(detectedIssues, userNameDiagnostic);
        }

        // Validating the username of the user to update.
        final String userIdDiagnostic = validateUserName(userUpdate.getId());
        if (!AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC.equals(userIdDiagnostic)) {
            // The generic "user name is empty" text is replaced so this message can be told apart
            // from the one for the userName parameter.
            completeDiagnostic(detectedIssues, AdminServerCommonConstants.EMPTY_USERNAME_TO_UPDATE_DIAGNOSTIC);
        }

        // Validating that the username of the user to update and the username
        // furnished in the user to update argument are the same.
        if (!userName.equals(userUpdate.getId())) {
            completeDiagnostic(detectedIssues, String.format(
                    AdminServerCommonConstants.USER_TO_UPDATE_INCOHERENT_NAME_DIAGNOSTIC,
                    userName, userUpdate.getId()));
        }

        if (detectedIssues.length() > 0) {
            diagnostic = detectedIssues.toString();
        }

        return diagnostic;
    }

    /**
     * Validate a userName.
     * 
     * @param userName
     *            The userName to validate.
     * @return The diagnostic (a error message, "NO_ISSUE_DIAGNOSTIC" if no issue).
     */
    public static String validateUserName(String userName) {
        String diagnostic = AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC;
        if (StringUtil.isEmpty(userName)) {
            diagnostic = AdminServerCommonConstants.EMPTY_USERNAME_DIAGNOSTIC;
        }
        return diagnostic;
    }

    /**
     * Check if the userName exists in the repository.
     * 
     * @param repositoryName
     *            the repository where the userName must be registered.
     * @param userName
     *            the userName to check.
     * @return The diagnostic (a error message, "NO_ISSUE_DIAGNOSTIC" if no issue).
     */
    public static String validateUserExists(String repositoryName, String userName) {
        String diagnostic = AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC;
        // The repository's existence is not checked first. A missing repository shows up only as a
        // user-not-found message.
        final Optional<SimpleUser> optionalUser = CDORepositoryUtil.getUser(repositoryName, userName);
        if (!optionalUser.isPresent()) {
            diagnostic = String.format(AdminServerCommonConstants.USER_NOT_FOUND_IN_REPOSITORY, userName,
                    repositoryName);
        }
        return diagnostic;
    }

    /**
     * Check if the userName does not exists in the repository.
     * 
     * @param repositoryName
     *            the repository where the userName must not be registered.
     * @param userName
     *            the userName to check.
     * @return The diagnostic (a error message, "NO_ISSUE_DIAGNOSTIC" if no issue).
     */
    public static String validateUserDoesNotExist(String repositoryName, String userName) {
        String diagnostic = AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC;
        // This is the inverse of validateUserExists. The message leaves out the user name.
        final Optional<SimpleUser> optionalUser = CDORepositoryUtil.getUser(repositoryName, userName);
        if (optionalUser.isPresent()) {
            diagnostic = String.format(AdminServerCommonConstants.ALREADY_EXISTING_USER_DIAGNOSTIC, repositoryName);
        }
        return diagnostic;
    }

    /**
     * Append an error message to the diagnostic.
     * 
     * @param detectedIssues
     *            The buffer with which the error message will arise.
     * @param errorMessage
     *            The error message to append to the detectedIssues.
     */
    public static void completeDiagnostic(final StringBuilder detectedIssues, final String errorMessage) {
        // A separator is added only between messages, never before the first or after the last.
        // For example, appending "A" and then "B" gives "A", a line separator, and "B". Callers
        // test for an empty builder to detect success.
        if (detectedIssues.length() != 0) {
            detectedIssues.append(System.lineSeparator());
        }
        detectedIssues.append(errorMessage);
    }

}
