package fr.brarivan.dsl.viewpoint.collab.server.admin.api.repository.operation;

import fr.brarivan.dsl.viewpoint.collab.server.admin.api.AdminServerCommonConstants;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.AdminServletValidator;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.AbstractResponse;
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

public class StartRepositoryResource extends HttpServlet {

	/**
	 * Serial ID.
	 */
	private static final long serialVersionUID = -1125529789170034580L;
	
	/**
	 * The REST resource alias.
	 */
	public static final String ALIAS = "/api/v1.0/repositories/start/*";
	
	/**
	 * The position of the repository name among the path segments of the request URL (the first
	 * segment).
	 */
	private static final int REPOSITORYNAME_PATH_INFO_POSITION = 0;
	
	/**
	 * The error message that the servlet returns when the operations fails.
	 */
	private static final String ERROR_MESSAGE = "The repository %1$s has not been started.";
	
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		
		// Every branch of the validation chain assigns this, so it is never null when the status
		// is written.
		AbstractResponse response = null;
		
		// Extract the Repository name from the URL using a PathParamReader
		String repositoryName = new PathParamReader(req).getPathSegment(REPOSITORYNAME_PATH_INFO_POSITION);
		
		/*
		 *  Validate the resource name to see if (possibly) will fail
		 */
		String repositoryNameDiagnostic = AdminServletValidator.validateRepositoryName(repositoryName);
		// Checks run in a fixed order and stop at the first failure: name syntax, existence,
		// STOPPED status, then configuration consistency. Each later check is only reached once
		// the earlier ones passed.
		if (AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC.equals(repositoryNameDiagnostic)) {
			/*
			 * Check the repository exists in the system
			 */
			String repositoryExistsDiagnostic = AdminServletValidator.validateRepositoryExists(repositoryName);
			if (AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC.equals(repositoryExistsDiagnostic)) {
				String repositoryStatusDiagnostic = AdminServletValidator.validateRepositoryStatus(repositoryName, 
						AdminServletValidator.RequiredRepositoryStatus.STOPPED);
				if (AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC.equals(repositoryStatusDiagnostic)) {
					/*
					 * Check configuration files and data consistency
					 */
					String repositoryConfigFileDiagnostic = AdminServletValidator.validateRepositoryConfigurationFileConsistency(repositoryName);
					// A configuration inconsistency is reported as 500, while a bad name or a
					// wrong status is 400 and an unknown repository is 404.
					if (AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC.equals(repositoryConfigFileDiagnostic)) {
						/*
						 * All validation passed
						 */
						response = doStartRepository(repositoryName);
						
					} else {
						response = ResponseFactory.createInternalServerErrorResponse(String.format(ERROR_MESSAGE,  repositoryName), repositoryConfigFileDiagnostic);
					}
				} else {
					response = ResponseFactory.createBadRequestErrorResponse(String.format(ERROR_MESSAGE, repositoryName), repositoryStatusDiagnostic);
				}
			} else {
				response = ResponseFactory.createNotFoundErrorResponse(String.format(ERROR_MESSAGE, repositoryName), repositoryExistsDiagnostic);
			}
		} else {
			response = ResponseFactory.createBadRequestErrorResponse(String.format(ERROR_MESSAGE, repositoryName), repositoryNameDiagnostic);
		}
		/*
		 * Servlet execution has finished, return the proper HTTP status code and payload to the
		 * client.
		 */
		resp.setStatus(response.getStatus());
		JsonBodyWriter.write(resp, response.getClass(), response);
	}
	
	/**
	 * <p>Starts the repository identified with the provided name.</p>
	 * @param repositoryName The name of the repository to start
	 * @return A {@code AbstractResponse} object.
	 */
	private AbstractResponse doStartRepository(final String repositoryName) {
		AbstractResponse response = null;

		// Any start failure must come back as a non-OK status, because only its message and
		// exception reach the client.
		IStatus status = CDORepositoryUtil.startRepository(repositoryName);
		if (status.isOK()) {
			// After a successful start the repository is looked up again, and the response is
			// built from that result. If the lookup finds nothing, a 500 carrying only the generic
			// message is returned even though the start succeeded.
			response = CDORepositoryUtil.getRepository(repositoryName)
				.map(ResponseFactory::createRepositoryStartedResponse)
				.map(AbstractResponse.class::cast)
				.orElseGet(() -> buildErrorMessage(repositoryName, null));
		} else {
			response = buildErrorMessage(repositoryName, status);
		}

		return response;
	}
	
	/**
	 * A null status yields only the fixed prefix. Otherwise the status message is appended, then
	 * the exception message on a new line when an exception is attached.
	 */
	private AbstractResponse buildErrorMessage(String repositoryName, IStatus status) {
		StringBuilder messageBuilder = new StringBuilder("An error occurred while starting the repository: ");
		if (status != null) {
			messageBuilder.append(status.getMessage());
			if (status.getException() != null) {
				messageBuilder.append("\nException: ").append(status.getException().getMessage());
			}
		}
		return ResponseFactory.createInternalServerErrorResponse(String.format(ERROR_MESSAGE, repositoryName), messageBuilder.toString());
	}

}
