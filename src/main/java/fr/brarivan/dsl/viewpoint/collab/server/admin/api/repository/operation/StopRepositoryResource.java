package fr.brarivan.dsl.viewpoint.collab.server.admin.api.repository.operation;

import fr.brarivan.dsl.viewpoint.collab.server.admin.api.AdminServerCommonConstants;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.AdminServletValidator;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.AbstractResponse;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.JsonBodyWriter;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.PathParamReader;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.ResponseFactory;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.repository.Repository;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.repository.CDORepositoryUtil;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.repository.CDOServerConfigFileUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.core.runtime.IStatus;

public class StopRepositoryResource extends HttpServlet {

	/**
	 * Serial ID.
	 */
	private static final long serialVersionUID = 7251142897693844766L;
	
	/**
	 * The REST resource alias.
	 */
	public static final String ALIAS = "/api/v1.0/repositories/stop/*";

	/**
	 * The position of the repository name among the path segments of the request URL (the first
	 * segment).
	 */
	private static final int REPOSITORYNAME_PATH_INFO_POSITION = 0;
	
	/**
	 * The error message that the servlet returns when the operations fails.
	 */
	private static final String ERROR_MESSAGE = "The repository %1$s has not been stopped.";
	
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {

		AbstractResponse response = null;
		
		// Extract the Repository name from the URL using a PathParamReader
		String repositoryName = new PathParamReader(req).getPathSegment(REPOSITORYNAME_PATH_INFO_POSITION);
		
		/*
		 *  Validate the resource name to see if (possibly) will fail
		 */
		String repositoryNameDiagnostic = AdminServletValidator.validateRepositoryName(repositoryName);
		// Checks run in order and stop at the first failure: name syntax, existence, then STARTED
		// status. A stop is attempted only on a running repository.
		if (AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC.equals(repositoryNameDiagnostic)) {
			/*
			 * Check the repository exists in the system
			 */
			String repositoryExistsDiagnostic = AdminServletValidator.validateRepositoryExists(repositoryName);
			if (AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC.equals(repositoryExistsDiagnostic)) {
				/*
				 * Check the repository has a status STARTED (running on JVM so it's possible to stop it)
				 */
				String repositoryStatusDiagnostic = AdminServletValidator.validateRepositoryStatus(repositoryName, 
						AdminServletValidator.RequiredRepositoryStatus.STARTED);
				// A wrong status maps to 400, an unknown repository to 404, and a failed stop to
				// 500.
				if (AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC.equals(repositoryStatusDiagnostic)) {
					/*
					 * All validation passed, try to stop the Repository
					 */
					IStatus status = CDORepositoryUtil.stopRepository(repositoryName);
					if (status.isOK()) {
						// The response is assembled here rather than read back from the stopped
						// repository. The status is always "OFFLINE", and the type comes from the
						// static flag in the server configuration file.
						Repository repository = new Repository();
						repository.setName(repositoryName);
						repository.setStatus("OFFLINE");
						
						boolean repositoryStatic = CDOServerConfigFileUtil.getInstance()
								.isRepositoryStatic(repositoryName);
						repository.setType(repositoryStatic ? Repository.RepositoryType.STATIC : Repository.RepositoryType.DYNAMIC);
						
						response = ResponseFactory.createRepositoryStoppedResponse(repository);
					} else {
						response = buildErrorMessage(repositoryName, status);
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
	 * A null status yields only the fixed prefix. Any exception message is appended directly after
	 * the status message, with no separator.
	 */
	private AbstractResponse buildErrorMessage(String repositoryName, IStatus status) {
		StringBuilder messageBuilder = new StringBuilder("An error occurred while stopping the repository: ");
		if (status != null) {
			messageBuilder.append(status.getMessage());
			if (status.getException() != null) {
				messageBuilder.append(status.getException().getMessage());
			}
		}
		return ResponseFactory.createInternalServerErrorResponse(String.format(ERROR_MESSAGE, repositoryName), messageBuilder.toString());
	}

}
