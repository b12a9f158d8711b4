/*
 * Serves files from a fixed root folder over GET and streams their bytes as the response body. The
 * request's path info, with one leading slash removed, is resolved against the root and
 * normalized. Only a regular file that still lies under the normalized root is copied out. Any
 * other path gets a JSON 404, and an empty path gets a JSON 400.
 */
package fr.brarivan.dsl.viewpoint.collab.server.admin.api.repository.operation;

import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.ErrorResponse;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.JsonBodyWriter;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.ResponseFactory;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Path;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.net4j.util.io.IOUtil;

public class ExportStaticResourceServlet extends HttpServlet {

	private static final String ERROR_MESSAGE = "The file cannot be retrieved.";

	private static final long serialVersionUID = 310519751235385710L;

	/**
	 * Set once by the constructor and read on every request, since each requested path is resolved
	 * against it.
	 */
	private final Path root;

	public ExportStaticResourceServlet(Path root) {
		this.root = root;
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		String path = req.getPathInfo();

		if (!StringUtil.isEmpty(path)) {
			if (path.startsWith("/")) {
				// Removing the slash keeps the path relative, because resolving an absolute path
				// would discard root. For example, with root /data/exports, path info "/../secret"
				// becomes "../secret". That resolves and normalizes to /data/secret, which fails
				// the startsWith check below and gets a 404.
				path = path.substring(1);
			}
			Path resolvedPath = root.resolve(path).normalize();
			File file = resolvedPath.toFile();
			// Only files located under the export root can be served
			if (resolvedPath.startsWith(root.normalize()) && file.isFile()) {
				try (FileInputStream inputStream = new FileInputStream(file)) {
					// The file bytes are copied straight into the servlet output stream. No status
					// or content type is set on this branch.
					IOUtil.copy(inputStream, resp.getOutputStream());
				}
			} else {
				// A path outside root, a missing file and a folder all get the same 404.
				ErrorResponse response = ResponseFactory.createNotFoundErrorResponse(ERROR_MESSAGE,
						"The file has not been found or may not be created yet: " + path);
				resp.setStatus(response.getStatus());
				JsonBodyWriter.write(resp, response.getClass(), response);
			}
		} else {
			// Reached when StringUtil.isEmpty reports the path info as empty.
			ErrorResponse response = ResponseFactory.createBadRequestErrorResponse(ERROR_MESSAGE, "The path to the file is invalid.");
			resp.setStatus(response.getStatus());
			JsonBodyWriter.write(resp, response.getClass(), response);
		}
	}
}
