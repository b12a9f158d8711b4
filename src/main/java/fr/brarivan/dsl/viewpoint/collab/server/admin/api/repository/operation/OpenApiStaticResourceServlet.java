/*
 * Serves files from an "openapi" folder as the raw body of GET responses. The folder's parent
 * directory comes from the admin server configuration and is resolved against the documentation
 * bundle. The request's path info picks the file. A path outside the folder, a missing file or a
 * failed directory lookup all produce a JSON not-found error instead.
 */
package fr.brarivan.dsl.viewpoint.collab.server.admin.api.repository.operation;

import fr.brarivan.dsl.viewpoint.collab.server.admin.api.AdminServerConfigurationHelper;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.ErrorResponse;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.JsonBodyWriter;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.ResponseFactory;
import fr.brarivan.dsl.viewpoint.collab.server.admin.doc.internal.OM;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.net4j.util.io.IOUtil;
import org.osgi.framework.Bundle;

public class OpenApiStaticResourceServlet extends HttpServlet {

	public static final String ALIAS = "/openapi/*";

	private static final long serialVersionUID = 310519751235385710L;

	private static final String ERROR_MESSAGE = "The file cannot be retrieved.";

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {

		String pathInfo = req.getPathInfo();
		// With no path info, or just "/", the main YAML spec is returned.
		if (StringUtil.isEmpty(pathInfo) || "/".equals(pathInfo)) {
			pathInfo = "/odts-admin-ws.yaml";
		}

		File file = null;
		try {
			// Path --> adminServerApplicationConfiguration --> openApiDirectoryPath
			String openApiDirectoryPathFromProperties = AdminServerConfigurationHelper.getInstance()
					.getOpenApiDirectoryPath();

			// Path --> from the documentation Bundle
			Bundle docBundle = OM.Activator.getBundleContext().getBundle();
			String openApiDirectoryPath = AdminServerConfigurationHelper
					.getDirectoryPathFromProperties(openApiDirectoryPathFromProperties, docBundle);
			Path baseDirectory = Paths.get(openApiDirectoryPath, "openapi").toAbsolutePath().normalize();
			// normalize() collapses "..", so "/../x" becomes <dir>/x, which fails the check below
			// and leaves file null.
			Path requestedPath = Paths.get(openApiDirectoryPath, "openapi", pathInfo).toAbsolutePath().normalize();
			if (requestedPath.startsWith(baseDirectory)) {
				file = requestedPath.toFile();
			}
		} catch (URISyntaxException e) {
			// After this failure, file is still null, so the request ends in the not-found branch.
			e.printStackTrace();
		}

		// isFile() also rejects a directory, such as the folder itself.
		if (file != null && file.exists() && file.isFile()) {
			try (FileInputStream inputStream = new FileInputStream(file)) {
				// The bytes are streamed unchanged into the response output stream.
				IOUtil.copy(inputStream, resp.getOutputStream());

			}
		} else {
			ErrorResponse errorResponse = ResponseFactory
					.createNotFoundErrorResponse(ERROR_MESSAGE, "The file has not been found or may not be created yet.");
			resp.setStatus(errorResponse.getStatus());
			JsonBodyWriter.write(resp, errorResponse.getClass(), errorResponse);
		}

	}

}
