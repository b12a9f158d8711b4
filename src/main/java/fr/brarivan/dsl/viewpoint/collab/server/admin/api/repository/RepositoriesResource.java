/*
 * Serves the repository collection over HTTP: GET writes every repository returned by
 * CDORepositoryUtil.getAllRepositories as a JSON response, and POST reads a NewRepository from the
 * JSON body, validates it, creates it, then looks it up again by name to build the reply. A
 * validation issue gives a bad request response; a non-OK creation status, or a repository that
 * cannot be found right after creation, gives an internal server error. Both error kinds carry the
 * same "has not been created" message. On POST the chosen response object's status is copied onto
 * the servlet response before the body is written.
 */
package fr.brarivan.dsl.viewpoint.collab.server.admin.api.repository;

import fr.brarivan.dsl.viewpoint.collab.server.admin.api.AdminServerCommonConstants;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.AdminServletValidator;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.AbstractResponse;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.ErrorResponse;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.JsonBodyReader;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.JsonBodyWriter;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.ResponseFactory;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.repository.CDORepositoryUtil;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.core.runtime.IStatus;
import org.slf4j.LoggerFactory;

/**
 * Define the servlet for reading and creating repositories.
 */
public class RepositoriesResource extends HttpServlet {

	/**
	 * The Alias URL for enabling the servlet configuration.
	 */
	public static final String ALIAS = "/api/v1.0/repositories";

	/**
	 * A String.format pattern whose one argument is the requested name, so a name "demo" gives
	 * "The repository demo has not been created."
	 */
	private static final String ERROR_MESSAGE = "The repository %1$s has not been created.";

	private static final long serialVersionUID = 1276459772947917634L;

	private static final String CREATE_REPOSITORY_LOG_MESSAGE = "Create repository '{}' - called by '{}'";

	private static final String LIST_REPOSITORIES_LOG_MESSAGE = "List Repositories - called by '{}'";

	/**
	 * Unlike doPost, no status is copied from the response object here before writing.
	 */
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		LoggerFactory.getLogger("fr.brarivan.dsl.viewpoint.collab.server.operation.rest.admin.repo").info(LIST_REPOSITORIES_LOG_MESSAGE,
				req.getRemoteUser());
		List<Repository> allRepositories = CDORepositoryUtil.getAllRepositories();
		AbstractResponse response = ResponseFactory.createGetRepositoriesResponse(allRepositories);
		JsonBodyWriter.write(resp, response.getClass(), response, req.getRemoteUser(),
				"fr.brarivan.dsl.viewpoint.collab.server.operation.rest.admin.repo");
	}
	
	/**
	 * Only delegates to HttpServlet, which builds the Allow header from the do methods this class
	 * overrides.
	 */
	@Override
	protected void doOptions(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		super.doOptions(req, resp);
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		AbstractResponse response = null;
		// The name is logged before validation, so an invalid name still reaches the log.
		NewRepository newRepository = JsonBodyReader.read(req, NewRepository.class);
		LoggerFactory.getLogger("fr.brarivan.dsl.viewpoint.collab.server.operation.rest.admin.repo").info(CREATE_REPOSITORY_LOG_MESSAGE,
				newRepository.getRepositoryName(), req.getRemoteUser());
		String diagnostic = AdminServletValidator.validate(newRepository);
		// Creation proceeds only when the diagnostic equals NO_ISSUE_DIAGNOSTIC; any other text is
		// sent back as the bad request detail.
		if (AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC.equals(diagnostic)) {
			IStatus status = CDORepositoryUtil.createRepository(newRepository);
			if (status.isOK()) {
				// The cast lets the success value and the ErrorResponse fallback share one
				// Optional type; the fallback passes a null status, so its detail is only the
				// generic prefix.
				response = CDORepositoryUtil.getRepository(newRepository.getRepositoryName())
						.map(ResponseFactory::createNewRepositoryResponse)
						.map(AbstractResponse.class::cast)
						.orElseGet(() -> getCreateNewRepositoryErrorResponse(newRepository, null));
			} else {
				response = getCreateNewRepositoryErrorResponse(newRepository, status);
			}
		} else {
			response = ResponseFactory.createBadRequestErrorResponse(
					String.format(ERROR_MESSAGE, newRepository.getRepositoryName()), diagnostic);
		}
		// The response objects carry their own HTTP code, so without this line error replies would
		// go out with the default status.
		resp.setStatus(response.getStatus());
		JsonBodyWriter.write(resp, response.getClass(), response, req.getRemoteUser(),
				"fr.brarivan.dsl.viewpoint.collab.server.operation.rest.admin.repo");
	}

	/**
	 * With status message "disk full" and no exception, the detail reads "An error occurred during
	 * the repository configuration: disk full"; an exception adds its message on a new line.
	 */
	private ErrorResponse getCreateNewRepositoryErrorResponse(NewRepository newRepository, IStatus status) {
		StringBuilder messageBuilder = new StringBuilder("An error occurred during the repository configuration: ");
		if (status != null) {
			messageBuilder.append(status.getMessage());
			if (status.getException() != null) {
				messageBuilder.append("\nException: ").append(status.getException().getMessage());
			}
		}
		return ResponseFactory.createInternalServerErrorResponse(
				String.format(ERROR_MESSAGE, newRepository.getRepositoryName()), messageBuilder.toString());
	}

}
