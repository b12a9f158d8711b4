/*
 * Handles a POST that imports uploaded data into a named repository. The name comes from the first
 * path segment, and the bytes of every multipart part are joined into one array before any check
 * runs. Validation follows the same order as export: the name (400), existence (404), then
 * readiness for import with those bytes (400). Only when all three return the no-issue diagnostic
 * is the import utility called. The result is then written as JSON with the response's own status.
 */
package fr.brarivan.dsl.viewpoint.collab.server.admin.api.repository.operation;

import fr.brarivan.dsl.viewpoint.collab.server.admin.api.AdminServerCommonConstants;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.AdminServletValidator;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.AbstractResponse;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.JsonBodyWriter;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.PathParamReader;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.ResponseFactory;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.repository.CDORepositoryUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

import org.eclipse.net4j.util.io.IOUtil;

public class ImportRepositoryResource extends HttpServlet {

	public static final String ALIAS = "/api/v1.0/repositories/import/*";

	private static final long serialVersionUID = -9059560965434868703L;

	private static final String ERROR_MESSAGE = "The import of the repository %1$s will not be launched.";
	private static final int REPOSITORYNAME_PATH_INFO_POSITION = 0;

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		AbstractResponse response = null;

		PathParamReader pathParamReader = new PathParamReader(req);
		String repositoryName = pathParamReader.getPathSegment(REPOSITORYNAME_PATH_INFO_POSITION);

		// req.getParts needs a multipart request. Parts are joined in the order the collection
		// yields them, with no separator, so two parts of 3 and 5 bytes give one 8-byte array.
		Collection<Part> parts = req.getParts();
		// The whole upload is held in memory as a single array, which is then passed to both the
		// validator and the importer.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		for (Part part : parts) {
			try (InputStream inputStream = part.getInputStream()) {
				IOUtil.copy(inputStream, baos);
			}
		}
		byte[] bytesToImport = baos.toByteArray();

		// Validation starts only after the upload is read, so an invalid name still has its whole
		// body consumed.
		String diagnostic = AdminServletValidator.validateRepositoryName(repositoryName);
		if (AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC.equals(diagnostic)) {
			diagnostic = AdminServletValidator.validateRepositoryExists(repositoryName);
			if (AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC.equals(diagnostic)) {
				diagnostic = AdminServletValidator.validateRepositoryReadyForImport(repositoryName, bytesToImport);
				if (AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC.equals(diagnostic)) {
					response = doImportRepository(repositoryName, bytesToImport);
				} else {
					response = ResponseFactory.createBadRequestErrorResponse(String.format(ERROR_MESSAGE, repositoryName), diagnostic);
				}
			} else {
				response = ResponseFactory.createNotFoundErrorResponse(String.format(ERROR_MESSAGE, repositoryName), diagnostic);
			}
		} else {
			response = ResponseFactory.createBadRequestErrorResponse(String.format(ERROR_MESSAGE, repositoryName), diagnostic);
		}

		resp.setStatus(response.getStatus());
		JsonBodyWriter.write(resp, response.getClass(), response);
	}

	/**
	 * No exception from importToRepository is caught here, so this method returns the import
	 * response only after that call returns normally.
	 */
	private AbstractResponse doImportRepository(String repositoryName, byte[] bytesToImport) {
		CDORepositoryUtil.importToRepository(repositoryName, bytesToImport);
		return ResponseFactory.createImportRepositoryResponse(repositoryName);
	}
}
