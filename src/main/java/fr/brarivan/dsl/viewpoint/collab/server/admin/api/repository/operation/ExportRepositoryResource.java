/*
 * Handles a POST that exports a named repository and always answers with a JSON result. The
 * repository name comes from the first path segment, and the encryption flag and password come
 * from the JSON body. Three validators then run in order, each only after the previous one
 * returned the no-issue diagnostic. The first check that fails picks the status: a bad name or an
 * unmet export precondition gives 400, and an unknown repository gives 404. Only when all three
 * pass does doExportRepository call the export utility.
 */
package fr.brarivan.dsl.viewpoint.collab.server.admin.api.repository.operation;

import fr.brarivan.dsl.viewpoint.collab.server.admin.api.AdminServerCommonConstants;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.AdminServerConfigurationHelper;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.AdminServletValidator;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.AbstractResponse;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.JsonBodyReader;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.JsonBodyWriter;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.PathParamReader;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.ResponseFactory;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.repository.CDORepositoryUtil;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ExportRepositoryResource extends HttpServlet {

	/**
	 * The trailing wildcard lets this mapping receive the repository name as path info, which is
	 * read at position REPOSITORYNAME_PATH_INFO_POSITION.
	 */
	public static final String ALIAS = "/api/v1.0/repositories/export/*";
	public static final String EXPORT_RESULT_SEGMENT = "/api/v1.0/exports/repositories/";
	public static final String EXPORT_RESULT_ALIAS = EXPORT_RESULT_SEGMENT + "*";

	private static final long serialVersionUID = 875430994568513258L;
	private static final int REPOSITORYNAME_PATH_INFO_POSITION = 0;
	/**
	 * %1$s is filled with the repository name, so every error response for a request names the
	 * repository it concerns.
	 */
	private static final String ERROR_MESSAGE = "The repository %1$s will not be exported.";

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		AbstractResponse response = null;

		PathParamReader pathParamReader = new PathParamReader(req);
		String repositoryName = pathParamReader.getPathSegment(REPOSITORYNAME_PATH_INFO_POSITION);

		// The body is parsed before any validation, so a request with an invalid name still has
		// its body read.
		ExportRepository exportRepository = JsonBodyReader.read(req, ExportRepository.class);
		final boolean needsEncryption = exportRepository.needsEncryption();
		final String password = exportRepository.getPassword();

		String diagnostic = AdminServletValidator.validateRepositoryName(repositoryName);
		if (AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC.equals(diagnostic)) {
			diagnostic = AdminServletValidator.validateRepositoryExists(repositoryName);
			if (AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC.equals(diagnostic)) {
				diagnostic = AdminServletValidator.validateRepositoryReadyForExport(repositoryName, needsEncryption,
						password, AdminServletValidator.RequiredRepositoryStatus.STARTED);
				if (AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC.equals(diagnostic)) {
					// Reached only after all three validators return the no-issue diagnostic. The
					// request's scheme, server name and port are handed to the export utility, and
					// the string it returns becomes the URL in the success response.
					response = doExportRepository(repositoryName, req.getScheme(), req.getServerName(),
							req.getServerPort(), needsEncryption, password);
				} else {
					response = ResponseFactory.createBadRequestErrorResponse(String.format(ERROR_MESSAGE, repositoryName), diagnostic);
				}
			} else {
				response = ResponseFactory.createNotFoundErrorResponse(String.format(ERROR_MESSAGE, repositoryName), diagnostic);
			}
		} else {
			response = ResponseFactory.createBadRequestErrorResponse(String.format(ERROR_MESSAGE, repositoryName), diagnostic);
		}

		// Every branch above assigns response, so it is non-null here. Its own status is copied to
		// the HTTP response before the body is written as JSON of its runtime class.
		resp.setStatus(response.getStatus());
		JsonBodyWriter.write(resp, response.getClass(), response);
	}

	/**
	 * Turns the export into a response. The URL string returned by the utility goes into an
	 * exported-repository response, while an IOException becomes a 500 that carries the
	 * exception's localized message as the diagnostic.
	 */
	private AbstractResponse doExportRepository(String repositoryName, String scheme, String serverName, int port,
			boolean needsEncryption, String password) {
		AbstractResponse response = null;

		try {
			String url = CDORepositoryUtil.exportRepository(repositoryName, scheme, serverName, port, needsEncryption, password);
			response = ResponseFactory.createExportedRepositoryResponse(repositoryName, url);
		} catch (IOException e) {
			response = ResponseFactory.createInternalServerErrorResponse(String.format(ERROR_MESSAGE, repositoryName),
					e.getLocalizedMessage());
		}

		return response;
	}

	/**
	 * Resolves the "exports" subfolder of the export directory taken from the admin server
	 * configuration singleton.
	 */
	public static Path getExportResultResourceRoot() {
		return Paths.get(AdminServerConfigurationHelper.getInstance().getRepositoriesExportDirectoryPath(), "exports");
	}
}
