package fr.brarivan.dsl.viewpoint.collab.server.admin.internal.command.osgi;

import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.AbstractResponse;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.JsonBodyWriter;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.command.exception.AbstractCommandExecutionException;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The OSGi command resource. It will parse the requested command and its parameters and then call the corresponding
 * OSGi command. If it not executed with success an error is returned with the corresponding status.
 * 
 *
 */
public class OSGiCommandResource extends HttpServlet {

	/**
	 * The alias.
	 */
	public static final String ALIAS = "/api/v1.0/command";

	private static final long serialVersionUID = 8716080869051925570L;

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		AbstractResponse response = null;
		// The helper is built before the try, so the catch and finally blocks can always use it.
		OSGiCommandExecutionHelper osgiCommandExecutionHelper = new OSGiCommandExecutionHelper(req);
		try {
			osgiCommandExecutionHelper.checkCommand();
			osgiCommandExecutionHelper.prepareCommandExecutionContext();
			response = osgiCommandExecutionHelper.executeCommand();
		} catch (AbstractCommandExecutionException e) {
			// Each step may throw. Any failure becomes an error response carrying the exception's
			// status code.
			response = osgiCommandExecutionHelper.sendError(e);
		} finally {
			// Services are released on every path, including unchecked exceptions.
			osgiCommandExecutionHelper.closeCommandExecutionContext();
			// The response is null only when an unchecked exception escaped. Nothing is written
			// then, and the exception reaches the container.
			if (response != null) {
				resp.setStatus(response.getStatus());
				JsonBodyWriter.write(resp, response.getClass(), response);
			}
		}
	}

}
