/*
 * Handles the user collection of a named repository: POST creates a user from a JSON body, and GET
 * lists the users. POST relies on a single AdminServletValidator.validate call. GET relies on a
 * repository readiness check plus a refusal of static repositories. Only after these pass does
 * either handler call CDORepositoryUtil. Each branch yields one AbstractResponse, whose status is
 * set before the same object is written back as JSON.
 */
package fr.brarivan.dsl.viewpoint.collab.server.admin.api.user;

import fr.brarivan.dsl.viewpoint.collab.server.admin.api.AdminServerCommonConstants;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.AdminServletValidator;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.AbstractResponse;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.JsonBodyReader;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.JsonBodyWriter;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.ResponseFactory;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.repository.Repository;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.repository.CDORepositoryUtil;

import java.io.IOException;
import java.util.List;
import java.util.Optional;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.core.runtime.IStatus;

/**
 * 
 * HttpServlet to manage the "creation" and the listing for Users in the CDO Server.
 *
 */
public class UsersResource extends HttpServlet {

	public static final String ALIAS = "/api/v1.0/users";

	/**
	 * The only placeholder is the user id from the body, e.g. "The user bob cannot be created.";
	 * the repository is not named in this summary.
	 */
	private static final String ERROR_MESSAGE = "The user %1$s cannot be created.";

	private static final String LIST_USER_ERROR_MESSAGE = "Users cannot be listed on repository %1$s.";

	private static final String REPOSITORY_NAME_QUERY_PARAMETER = "repositoryName";

	private static final long serialVersionUID = 4301934803691193525L;

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		String repositoryName = req.getParameter(REPOSITORY_NAME_QUERY_PARAMETER);

		NewUser newUser = JsonBodyReader.read(req, NewUser.class);

		AbstractResponse response = null;

		/* Check the new user */
		String newUserDiagnostic = AdminServletValidator.validate(newUser, repositoryName);
		// The one validate call receives both the decoded body and the repository name; any
		// diagnostic other than NO_ISSUE_DIAGNOSTIC becomes a bad request.
		if (AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC.equals(newUserDiagnostic)) {
			response = doCreateUser(repositoryName, newUser);

		} else {
			response = ResponseFactory.createBadRequestErrorResponse(String.format(ERROR_MESSAGE,
					newUser.getId()), newUserDiagnostic);
		}

		resp.setStatus(response.getStatus());
		JsonBodyWriter.write(resp, response.getClass(), response);
	}

	/**
	 * Creates the user, then reads it back by the body's id so the response reflects what the
	 * repository stored. An OK creation followed by an empty read-back still yields an internal
	 * server error, built with a null status.
	 */
	private AbstractResponse doCreateUser(String repositoryName, NewUser newUser) {
		AbstractResponse response = null;

		IStatus status = CDORepositoryUtil.createUser(repositoryName, newUser);
		if (status.isOK()) {
			response = CDORepositoryUtil.getUser(repositoryName, newUser.getId())
					.map(user -> ResponseFactory.createNewUserResponse(user, repositoryName))
					.map(AbstractResponse.class::cast)
					.orElseGet(() -> buildErrorResponse(newUser, null));

		} else {
			response = buildErrorResponse(newUser, status);
		}

		return response;
	}

	/**
	 * The detail text is "An error occurred while creating the user" followed by ": " and the
	 * status message. When the status holds an exception, a line with that exception's message is
	 * added. A null status adds just a period.
	 */
	private AbstractResponse buildErrorResponse(NewUser newUser, IStatus status) {
		StringBuilder messageBuilder = new StringBuilder("An error occurred while creating the user");
		if (status != null) {
			messageBuilder.append(": ");
			messageBuilder.append(status.getMessage());
			if (status.getException() != null) {
				messageBuilder.append("\nException: ").append(status.getException().getMessage());
			}
		} else {
			messageBuilder.append(".");
		}

		return ResponseFactory.createInternalServerErrorResponse(String.format(ERROR_MESSAGE,
				newUser.getId()), messageBuilder.toString());
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		String repositoryName = req.getParameter(REPOSITORY_NAME_QUERY_PARAMETER);

		AbstractResponse response = null;

		/* Check the repository */
		String repositoryReadyForOperationDiagnostic = AdminServletValidator
				.validateRepositoryReadyForOperation(repositoryName);
		if (AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC.equals(repositoryReadyForOperationDiagnostic)) {

			Optional<Repository> repository = CDORepositoryUtil.getRepository(repositoryName);

			// Only a repository that is both found and typed STATIC is refused; an empty Optional
			// falls through to getAllUsers.
			if (repository.isPresent()
					&& Repository.RepositoryType.STATIC.equals(repository.get().getType())) {
				response = ResponseFactory.createBadRequestErrorResponse(String.format(
						LIST_USER_ERROR_MESSAGE, repositoryName),
						"Static repository not managed on this service.");
			} else {
				List<SimpleUser> allUsers = CDORepositoryUtil.getAllUsers(repositoryName);
				response = ResponseFactory.createGetUsersResponse(allUsers, repositoryName);
			}

		} else {
			response = ResponseFactory.createBadRequestErrorResponse(String.format(
					LIST_USER_ERROR_MESSAGE, repositoryName), repositoryReadyForOperationDiagnostic);
		}

		// Every branch above assigns response, so it is non-null here; its status is set before
		// the body is written.
		resp.setStatus(response.getStatus());
		JsonBodyWriter.write(resp, response.getClass(), response);
	}

}
