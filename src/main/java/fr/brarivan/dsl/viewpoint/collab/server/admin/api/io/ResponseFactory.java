/*
 * Builds the response objects that the admin web services send back to the client. Each static
 * method creates a new response, sets a readable message (mostly formatted from the names passed
 * in), sets an HTTP status taken from the HttpServletResponse constants, fills the payload fields
 * and returns the response. Every error body goes through createErrorResponse, and the bad
 * request, not found and internal error helpers only fix its status. The class keeps no state, so
 * calls are independent and can come in any order.
 */
package fr.brarivan.dsl.viewpoint.collab.server.admin.api.io;

import fr.brarivan.dsl.viewpoint.collab.activity.model.activitymetadata.ActivityMetadataExport;
import fr.brarivan.dsl.viewpoint.collab.activity.model.internal.activitymetadata.HistoryActivityMetadataExport;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.project.NewSharedModelingProjectResponse;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.repository.DeletedRepositoryResponse;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.repository.GetRepositoriesResponse;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.repository.NewRepositoryResponse;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.repository.Repository;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.repository.operation.ExportRepositoryResponse;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.repository.operation.ImportRespositoryResponse;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.repository.operation.RepositoryHistoryResponse;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.repository.operation.RepositoryStartedResponse;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.repository.operation.RepositoryStoppedResponse;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.user.CreatedUserResponse;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.user.DeleteUserResponse;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.user.GetUsersResponse;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.user.SimpleUser;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.user.UpdatedUserResponse;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.command.CloseCommandResponse;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.command.osgi.OSGiCommandResponse;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

/**
 * Factory methods in order to create the responses send back to the client by the web services.
 * 
 *
 */
public final class ResponseFactory {

	/**
	 * The private constructor prevents instances, since every member is static.
	 */
	private ResponseFactory() {

	}

	/**
	 * Common builder for error bodies. The three typed helpers at the end of the class delegate
	 * here with a fixed status, and WsApiExecutor calls it directly when it needs 501 Not
	 * Implemented.
	 */
	public static ErrorResponse createErrorResponse(String message, int status, String error) {
		ErrorResponse res = new ErrorResponse();
		res.setMessage(message);
		res.setStatus(status);
		res.setError(error);
		return res;
	}

	/**
	 * Returns status 201 Created and reuses the given repository as the payload. The message reads
	 * its name, so repositoryToCreate must not be null.
	 */
	public static NewRepositoryResponse createNewRepositoryResponse(Repository repositoryToCreate) {
		NewRepositoryResponse res = new NewRepositoryResponse();
		res.setMessage(String.format("The repository %1$s has been created.", repositoryToCreate.getName()));
		res.setStatus(HttpServletResponse.SC_CREATED);
		res.setRepository(repositoryToCreate);
		return res;
	}

	/**
	 * completeDelete chooses the message and is also copied into databaseDeleted, so false means
	 * the repository was removed but its database kept. For example, name "r1" with false gives
	 * "The repository r1 has been deleted, its database has been kept."
	 */
	public static DeletedRepositoryResponse createDeletedRepositoryResponse(String name, boolean completeDelete) {
		DeletedRepositoryResponse res = new DeletedRepositoryResponse();
		res.setMessage(String.format(completeDelete ? "The repository %1$s has been completely deleted."
				: "The repository %1$s has been deleted, its database has been kept.", name));
		res.setStatus(HttpServletResponse.SC_OK);
		res.setRepositoryName(name);
		res.setDatabaseDeleted(completeDelete);
		return res;
	}

	/**
	 * Returns 200 with the repository as payload. The repository must not be null, because its
	 * name goes into the message.
	 */
	public static RepositoryStartedResponse createRepositoryStartedResponse(Repository repository) {
		RepositoryStartedResponse res = new RepositoryStartedResponse();
		res.setMessage(String.format("The repository %1$s has been started.", repository.getName()));
		res.setStatus(HttpServletResponse.SC_OK);
		res.setRepository(repository);
		return res;
	}

	/**
	 * Same shape as the started response, with only the wording changed. The repository must not
	 * be null.
	 */
	public static RepositoryStoppedResponse createRepositoryStoppedResponse(Repository repository) {
		RepositoryStoppedResponse res = new RepositoryStoppedResponse();
		res.setMessage(String.format("The repository %1$s has been stopped.", repository.getName()));
		res.setRepository(repository);
		res.setStatus(HttpServletResponse.SC_OK);
		return res;
	}

	/**
	 * Carries only a message and status 200. It reports that shutdown has begun, not that it has
	 * finished.
	 */
	public static CloseCommandResponse createCloseCommandResponse() {
		CloseCommandResponse res = new CloseCommandResponse();
		res.setMessage("The server is stopping...");
		res.setStatus(HttpServletResponse.SC_OK);
		return res;
	}

	/**
	 * The success and error variants differ only in wording and in status, 200 here and 500 in the
	 * error variant. params is rendered with its toString, so command "start" with [42] gives "The
	 * command start [42] has been correctly executed".
	 */
	public static OSGiCommandResponse createOSGiSuccessCommandResponse(String command, List<Object> params, String result) {
		OSGiCommandResponse res = new OSGiCommandResponse();
		res.setCommand(command);
		res.setParameters(params);
		res.setResult(result);
		res.setMessage(String.format("The command %1$s %2$s has been correctly executed", command, params));
		res.setStatus(HttpServletResponse.SC_OK);
		return res;
	}

	/**
	 * Returns 500 while still carrying the command, its parameters and its result, so the client
	 * can see what failed.
	 */
	public static OSGiCommandResponse createOSGiErrorCommandResponse(String command, List<Object> params, String result) {
		OSGiCommandResponse res = new OSGiCommandResponse();
		res.setCommand(command);
		res.setParameters(params);
		res.setResult(result);
		res.setMessage(String.format("The command %1$s %2$s has NOT been correctly executed", command, params));
		res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		return res;
	}

	/**
	 * The list is stored as given, and its order is kept.
	 */
	public static GetRepositoriesResponse createGetRepositoriesResponse(List<Repository> allRepositories) {
		GetRepositoriesResponse res = new GetRepositoriesResponse();
		res.setMessage("All available repositories");
		res.setStatus(HttpServletResponse.SC_OK);
		res.setRepositories(allRepositories);
		return res;
	}

	/**
	 * Returns 201 Created because a project was added. Both names are stored and also used in the
	 * message.
	 */
	public static NewSharedModelingProjectResponse createNewSharedModelingProjectResponse(String projectName, String repositoryName) {
		NewSharedModelingProjectResponse res = new NewSharedModelingProjectResponse();
		res.setMessage(String.format("The project %1$s has been successfully created in the repository %2$s.", projectName, repositoryName));
		res.setStatus(HttpServletResponse.SC_CREATED);
		res.setProjectName(projectName);
		res.setRepositoryName(repositoryName);
		return res;
	}

	/**
	 * Returns 200 with the user list and the repository name it belongs to.
	 */
	public static GetUsersResponse createGetUsersResponse(List<SimpleUser> allUsers, String repositoryName) {
		GetUsersResponse res = new GetUsersResponse();
		res.setMessage(String.format("The list of users for the repository %1$s.", repositoryName));
		res.setStatus(HttpServletResponse.SC_OK);
		res.setRepositoryName(repositoryName);
		res.setUsers(allUsers);
		return res;
	}

	/**
	 * The default template shows the permissions. When they are null or empty, the shorter
	 * template is used instead, and the extra third argument is ignored by String.format. For
	 * example, id "u1", repository "repo" and permissions [p1] give "The user u1 has been created
	 * in the repository repo with the permissions [p1]." The permissions are also stored as the
	 * project names.
	 */
	public static CreatedUserResponse createNewUserResponse(SimpleUser simpleUser, String repositoryName) {
		CreatedUserResponse res = new CreatedUserResponse();
		String message = "The user %1$s has been created in the repository %2$s with the permissions %3$s.";
		if (simpleUser.getPermissions() == null || simpleUser.getPermissions().isEmpty()) {
			message = "The user %1$s has been created in the repository %2$s.";
		}
		res.setMessage(String.format(message, simpleUser.getId(), repositoryName, simpleUser.getPermissions()));
		res.setStatus(HttpServletResponse.SC_CREATED);
		res.setProjectNames(simpleUser.getPermissions());
		res.setRepositoryName(repositoryName);
		res.setUser(simpleUser);
		return res;
	}

	/**
	 * userName appears only in the message. Only the repository name is stored as a field.
	 */
	public static DeleteUserResponse createDeletedUserResponse(String repositoryName, String userName) {
		DeleteUserResponse res = new DeleteUserResponse();
		res.setMessage(String.format("The user %1$s has been deleted from the repository %2$s.", userName, repositoryName));
		res.setStatus(HttpServletResponse.SC_OK);
		res.setRepositoryName(repositoryName);
		return res;
	}

	/**
	 * Returns 200 with the updated user as payload. userName is used only in the message.
	 */
	public static UpdatedUserResponse createUpdatedUserResponse(String repositoryName, String userName, SimpleUser updatedUser) {
		UpdatedUserResponse res = new UpdatedUserResponse();
		res.setMessage(String.format("The user %1$s has been updated in the repository %2$s.", userName, repositoryName));
		res.setStatus(HttpServletResponse.SC_OK);
		res.setRepositoryName(repositoryName);
		res.setUser(updatedUser);
		return res;
	}

	/**
	 * Returns 202 Accepted because the export has only been launched. The download URL appears
	 * both in the message and in the url field, so the client can fetch the data later.
	 */
	public static ExportRepositoryResponse createExportedRepositoryResponse(String repositoryName, String downloadUrl) {
		ExportRepositoryResponse res = new ExportRepositoryResponse();
		res.setMessage(String.format("The export for the repository %1$s as been launched. You will be able to retrieved the exported data at the url: %2$s", repositoryName, downloadUrl));
		res.setStatus(HttpServletResponse.SC_ACCEPTED);
		res.setRepository(repositoryName);
		res.setUrl(downloadUrl);
		return res;
	}

	/**
	 * Returns 202 Accepted because the import runs after the response is sent. Only the repository
	 * name is stored.
	 */
	public static ImportRespositoryResponse createImportRepositoryResponse(String repositoryName) {
		ImportRespositoryResponse res = new ImportRespositoryResponse();
		res.setMessage(String.format("The data are being imported to the repository %1$s. The state of the repository will be the same after and before the import.", repositoryName));
		res.setStatus(HttpServletResponse.SC_ACCEPTED);
		res.setRepository(repositoryName);
		return res;
	}
	
	/**
	 * Creates the response carrying the commit history of a repository.
	 * 
	 * @param repository
	 *            the repository
	 * @param activityMetadataExport
	 *            its exported commit history
	 * @return the response
	 */
	public static RepositoryHistoryResponse createRepositoryHistoryResponse(Repository repository, ActivityMetadataExport activityMetadataExport) {
		RepositoryHistoryResponse res = new RepositoryHistoryResponse();
		res.setMessage(String.format("The commit history of the repository %1$s.", repository.getName()));
		res.setStatus(HttpServletResponse.SC_OK);
		// The Repository object itself is passed to setRepositoryName. Its name is used only in
		// the message.
		res.setRepositoryName(repository);
		// The export is wrapped in a HistoryActivityMetadataExport rather than stored as received.
		res.setActivityMetadataExport(new HistoryActivityMetadataExport(activityMetadataExport));
		return res;
	}

	/**
	 * Shortcut that fixes the status to 400 Bad Request. WsApiExecutor uses it for argument
	 * parsing failures and IllegalArgumentException.
	 */
	public static ErrorResponse createBadRequestErrorResponse(String message, String error) {
		return createErrorResponse(message, HttpServletResponse.SC_BAD_REQUEST, error);
	}
	
	/**
	 * Shortcut that fixes the status to 500 Internal Server Error. WsApiExecutor uses it for any
	 * exception it does not map to a more specific status.
	 */
	public static ErrorResponse createInternalServerErrorResponse(String message, String error) {
		return createErrorResponse(message, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, error);
	}
	
	/**
	 * Shortcut that fixes the status to 404 Not Found. WsApiExecutor uses it for
	 * NoSuchElementException and CDOResourceNodeNotFoundException.
	 */
	public static ErrorResponse createNotFoundErrorResponse(String message, String error) {
		return createErrorResponse(message, HttpServletResponse.SC_NOT_FOUND, error);
	}
}
