/*
 * Deletes the repository named by the first path segment after running checks in a fixed order:
 * name format, then validateRepository, then whether it is a static repository, and only then the
 * deletion itself. A malformed name or a static repository gives a bad request, a
 * validateRepository issue gives not found, and a non-OK deletion status gives an internal server
 * error. The deleteDatabase query parameter decides whether the underlying database is removed too
 * and is passed back in the success response. The chosen response's status is copied onto the
 * servlet response before the JSON body is written.
 */
package fr.brarivan.dsl.viewpoint.collab.server.admin.api.repository;

import fr.brarivan.dsl.viewpoint.collab.server.admin.api.AdminServerCommonConstants;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.AdminServletValidator;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.AbstractResponse;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.JsonBodyWriter;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.PathParamReader;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.ResponseFactory;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.repository.CDORepositoryUtil;

import java.io.IOException;
import java.util.Optional;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.core.runtime.IStatus;
import org.slf4j.LoggerFactory;

/**
 * Define the servlet for deleting repositories.
 */
public class RepositoryResource extends HttpServlet {

	/**
	 * The Alias URL for enabling the servlet configuration.
	 */
	public static final String ALIAS = "/api/v1.0/repositories/*";

	/**
	 * Read once per request in doDelete; when absent the database is deleted.
	 */
	private static final String DELETE_DATABASE_QUERY_PARAMETER = "deleteDatabase";

	/**
	 * The position for the repositoryName parameter in the URI.
	 */
	private static final int REPOSITORYNAME_PATH_INFO_POSITION = 0;

	private static final String DELETE_REPOSITORY_LOG_MESSAGE = "Delete repository '{}' - called by '{}'";

	private static final long serialVersionUID = -2011141950251386341L;
	
	/**
	 * Used as a String.format pattern with the repository name as its only argument.
	 */
	private static final String ERROR_MESSAGE = AdminServerCommonConstants.NOT_DELETED_REPOSITORY_MESSAGE;

	@Override
	protected void doDelete(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		AbstractResponse response = null;
		String repositoryName = new PathParamReader(req).getPathSegment(REPOSITORYNAME_PATH_INFO_POSITION);
		LoggerFactory.getLogger("fr.brarivan.dsl.viewpoint.collab.server.operation.rest.admin.repo").info(DELETE_REPOSITORY_LOG_MESSAGE, repositoryName,
				req.getRemoteUser());
		// Absent gives true; present values go through Boolean.parseBoolean, which yields true
		// only for "true" in any case, so "?deleteDatabase=TRUE" deletes the database while "yes"
		// or "1" keep it.
		boolean deleteDatabase = Optional.ofNullable(req.getParameter(DELETE_DATABASE_QUERY_PARAMETER))
				.map(Boolean::parseBoolean).orElse(Boolean.TRUE);
		// The name was already logged above, so even a rejected name appears in the log.
		String repositoryNameDiagnostic = AdminServletValidator.validateRepositoryName(repositoryName);
		if (AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC.equals(repositoryNameDiagnostic)) {
			String repositoryDiagnostic = AdminServletValidator.validateRepository(repositoryName,
					AdminServletValidator.RequiredRepositoryStatus.NONE);
			if (AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC.equals(repositoryDiagnostic)) {
				Optional<Repository> repository = CDORepositoryUtil.getRepository(repositoryName);
				// The static check runs only when the lookup finds the repository; an empty lookup
				// falls through to the deletion attempt.
				if (repository.isPresent() && Repository.RepositoryType.STATIC.equals(repository.get().getType())) {
					response = ResponseFactory.createBadRequestErrorResponse(
							String.format(ERROR_MESSAGE, repositoryName),
							"Static repository not managed on this service.");
				} else {
					// The flag passed here is the same one echoed in the success response.
					IStatus status = CDORepositoryUtil.deleteRepository(repositoryName, deleteDatabase);
					if (status.isOK()) {
						response = ResponseFactory.createDeletedRepositoryResponse(repositoryName, deleteDatabase);
					} else {
						response = createInternalErrorResponse(repositoryName, status);
					}
				}
			} else {
				response = ResponseFactory.createNotFoundErrorResponse(String.format(ERROR_MESSAGE, repositoryName),
						repositoryDiagnostic);
			}
		} else {
			response = ResponseFactory.createBadRequestErrorResponse(String.format(ERROR_MESSAGE, repositoryName),
					repositoryNameDiagnostic);
		}
		// Without copying the response object's code, error replies would carry the default
		// status.
		resp.setStatus(response.getStatus());
		JsonBodyWriter.write(resp, response.getClass(), response, req.getRemoteUser(),
				"fr.brarivan.dsl.viewpoint.collab.server.operation.rest.admin.repo");
	}

	/**
	 * Called only with a non-OK status, so status is not null here; a message "locked" with no
	 * exception gives "Something happens during the repository deletion: locked".
	 */
	private AbstractResponse createInternalErrorResponse(String repositoryName, IStatus status) {
		StringBuilder messageBuilder = new StringBuilder("Something happens during the repository deletion: ");
		messageBuilder.append(status.getMessage());
		if (status.getException() != null) {
			messageBuilder.append("\nException: ").append(status.getException().getMessage());
		}
		return ResponseFactory.createInternalServerErrorResponse(String.format(ERROR_MESSAGE, repositoryName),
				messageBuilder.toString());
	}

}
