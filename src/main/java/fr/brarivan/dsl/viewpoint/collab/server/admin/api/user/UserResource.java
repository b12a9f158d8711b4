/*
 * Serves one user of a named repository over HTTP: PUT updates the user from a JSON body, and
 * DELETE removes the user. Each handler reads the repositoryName query parameter and the user name
 * from the request path. It then runs AdminServletValidator checks in a fixed order and calls
 * CDORepositoryUtil only when all of them pass. Every branch produces exactly one
 * AbstractResponse, whose status is set on the servlet response before the same object is written
 * as JSON. A non-OK IStatus from the repository becomes an internal server error, with detail text
 * built from that status.
 */
package fr.brarivan.dsl.viewpoint.collab.server.admin.api.user;

import fr.brarivan.dsl.viewpoint.collab.server.admin.api.AdminServerCommonConstants;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.AdminServletValidator;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.AbstractResponse;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.JsonBodyReader;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.JsonBodyWriter;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.PathParamReader;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.ResponseFactory;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.repository.CDORepositoryUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.core.runtime.IStatus;

public class UserResource extends HttpServlet {

	public static final String ALIAS = "/api/v1.0/users/*";

	private static final String REPOSITORY_NAME_QUERY_PARAMETER = "repositoryName";

	private static final long serialVersionUID = -7351282025371981369L;

	/**
	 * Index into the path segments read by PathParamReader; 0 selects the first segment, which is
	 * taken as the user name.
	 */
	private static final int USERNAME_PATH_INFO_POSITION = 0;

	/**
	 * Uses positional arguments, %1$s for the user and %2$s for the repository. A path user alice
	 * on repository main gives "The user alice has not been updated in the repository main."; an
	 * absent query parameter formats as "null".
	 */
	private static final String UPDATE_USER_ERROR_MESSAGE = "The user %1$s has not been updated in the repository %2$s.";

	private static final String DELETE_USER_ERROR_MESSAGE = "The user %1$s has not been deleted from the repository %2$s.";

	@Override
	protected void doPut(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		String repositoryName = req.getParameter(REPOSITORY_NAME_QUERY_PARAMETER);

		NewUser userUpdate = JsonBodyReader.read(req, NewUser.class);
		String userName = new PathParamReader(req).getPathSegment(USERNAME_PATH_INFO_POSITION);

		AbstractResponse response = null;

		/* Check the repository */
		String repositoryReadyForOperationDiagnostic = AdminServletValidator
				.validateRepositoryReadyForOperation(repositoryName);
		// Validators return NO_ISSUE_DIAGNOSTIC on success; any other value, null
		// included, is treated as the diagnostic to send back. Checks run in this order and stop
		// at the first failure, so only one diagnostic is ever reported.
		if (AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC.equals(repositoryReadyForOperationDiagnostic)) {

			/* Check the user update's form and the URI */
			String userReadyForUpdateDiagnostic = AdminServletValidator
					.validateUserReadyForUpdate(userName, userUpdate);
			if (AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC.equals(userReadyForUpdateDiagnostic)) {

				/* Check the user exists */
				String userExistsDiagnostic = AdminServletValidator.validateUserExists(
						repositoryName, userName);
				if (AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC.equals(userExistsDiagnostic)) {

					/* Check the new user */
					String userUpdateDiagnostic = AdminServletValidator.validateNewUser(userUpdate,
							repositoryName);
					if (AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC.equals(userUpdateDiagnostic)) {

						response = doUpdateUser(repositoryName, userUpdate);

					} else {
						response = ResponseFactory
								.createBadRequestErrorResponse(String.format(
										UPDATE_USER_ERROR_MESSAGE, userName,
										repositoryName), userUpdateDiagnostic);
					}

				} else {
					// Only a failed existence check maps to not found; every other validation
					// failure in this method maps to bad request.
					response = ResponseFactory.createNotFoundErrorResponse(
							String.format(UPDATE_USER_ERROR_MESSAGE,
									userName, repositoryName),
									userExistsDiagnostic);
				}

			} else {
				response = ResponseFactory.createBadRequestErrorResponse(
						String.format(UPDATE_USER_ERROR_MESSAGE, userName,
								repositoryName), userReadyForUpdateDiagnostic);
			}

		} else {
			response = ResponseFactory.createBadRequestErrorResponse(String.format(
					UPDATE_USER_ERROR_MESSAGE, userName, repositoryName),
					repositoryReadyForOperationDiagnostic);
		}

		// The status is set before the body is written, because once writing commits the response
		// a later status change has no effect.
		resp.setStatus(response.getStatus());
		JsonBodyWriter.write(resp, response.getClass(), response);
	}

	/**
	 * Applies the update, then reads the user back so the response carries the stored state rather
	 * than the request body. The read-back looks the user up by the body's id, not by the user
	 * name from the path. If the update is OK but nothing is read back, the result is still an
	 * internal server error, built with a null status.
	 */
	private AbstractResponse doUpdateUser(String repositoryName, NewUser userUpdate) {
		AbstractResponse response = null;

		IStatus status = CDORepositoryUtil.updateUser(repositoryName, userUpdate);
		if (status.isOK()) {
			response = CDORepositoryUtil.getUser(repositoryName, userUpdate.getId())
					.map(user -> ResponseFactory.createUpdatedUserResponse(repositoryName,
							userUpdate.getId(), user)).map(AbstractResponse.class::cast)
					.orElseGet(() -> buildUpdateUserErrorResponse(userUpdate, repositoryName, null));

		} else {
			response = buildUpdateUserErrorResponse(userUpdate, repositoryName, status);
		}

		return response;
	}

	@Override
	protected void doDelete(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		String repositoryName = req.getParameter(REPOSITORY_NAME_QUERY_PARAMETER);
		// DELETE has no body, so only the path user name is validated, using validateUserName
		// instead of validateUserReadyForUpdate.
		String userName = new PathParamReader(req).getPathSegment(USERNAME_PATH_INFO_POSITION);

		AbstractResponse response = null;

		/* Check the repository */
		String repositoryReadyForOperationDiagnostic = AdminServletValidator
				.validateRepositoryReadyForOperation(repositoryName);
		if (AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC.equals(repositoryReadyForOperationDiagnostic)) {

			/* Check the user */
			String userDiagnostic = AdminServletValidator.validateUserName(userName);
			if (AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC.equals(userDiagnostic)) {

				/* Check the user exists */
				String userExistsDiagnostic = AdminServletValidator.validateUserExists(repositoryName,
						userName);
				if (AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC.equals(userExistsDiagnostic)) {

					response = doDeleteUser(repositoryName, userName);

				} else {
					response = ResponseFactory.createNotFoundErrorResponse(
							String.format(DELETE_USER_ERROR_MESSAGE, userName, repositoryName),
							userExistsDiagnostic);
				}

			} else {
				response = ResponseFactory.createBadRequestErrorResponse(String.format(
						DELETE_USER_ERROR_MESSAGE, userName, repositoryName), userDiagnostic);
			}

		} else {
			response = ResponseFactory.createBadRequestErrorResponse(String.format(
					DELETE_USER_ERROR_MESSAGE, userName, repositoryName),
					repositoryReadyForOperationDiagnostic);
		}

		resp.setStatus(response.getStatus());
		JsonBodyWriter.write(resp, response.getClass(), response);
	}

	/**
	 * Returns a deleted-user response only when the repository reports an OK status; otherwise
	 * returns an internal server error built from that status.
	 */
	private AbstractResponse doDeleteUser(String repositoryName, String userName) {
		AbstractResponse response = null;

		IStatus status = CDORepositoryUtil.deleteUser(repositoryName, userName);
		if (status.isOK()) {
			response = ResponseFactory.createDeletedUserResponse(repositoryName, userName);

		} else {
			response = buildDeleteUserErrorResponse(repositoryName, userName, status);
		}

		return response;
	}

	/**
	 * Builds the detail text from the status. For status message "locked" with a cause whose
	 * message is "timeout", it yields "An error occurred while deleting the user:
	 * locked\nException: timeout". A null status yields "An error occurred while deleting the
	 * user." The summary names the user from the path.
	 */
	private AbstractResponse buildDeleteUserErrorResponse(String repositoryName, String userName,
			IStatus status) {
		StringBuilder messageBuilder = new StringBuilder("An error occurred while deleting the user");
		if (status != null) {
			messageBuilder.append(": ");
			messageBuilder.append(status.getMessage());
			if (status.getException() != null) {
				messageBuilder.append("\nException: ").append(status.getException().getMessage());
			}
		} else {
			messageBuilder.append(".");
		}

		return ResponseFactory.createInternalServerErrorResponse(String.format(
				DELETE_USER_ERROR_MESSAGE, userName, repositoryName), messageBuilder.toString());
	}

	/**
	 * Uses the same detail format as the delete variant, but the summary names the user by the
	 * body's id. A null status, passed when the read-back finds no user, yields only the sentence
	 * ending in a period.
	 */
	private AbstractResponse buildUpdateUserErrorResponse(NewUser userUpdate, String repositoryName,
			IStatus status) {
		StringBuilder messageBuilder = new StringBuilder("An error occurred while updating the user");
		if (status != null) {
			messageBuilder.append(": ");
			messageBuilder.append(status.getMessage());
			if (status.getException() != null) {
				messageBuilder.append("\nException: ").append(status.getException().getMessage());
			}
		} else {
			messageBuilder.append(".");
		}

		return ResponseFactory.createInternalServerErrorResponse(String.format(
				UPDATE_USER_ERROR_MESSAGE, userUpdate.getId(), repositoryName),
				messageBuilder.toString());
	}
}
