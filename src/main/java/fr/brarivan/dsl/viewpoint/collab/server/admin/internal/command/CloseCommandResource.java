/*
 * Serves an HTTP GET that stops the OSGi framework by stopping the system bundle. It then writes a
 * JSON response: the close-command response on success, or an internal server error response when
 * stopping throws a BundleException.
 */
package fr.brarivan.dsl.viewpoint.collab.server.admin.internal.command;

import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.AbstractResponse;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.JsonBodyWriter;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.ResponseFactory;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.OM;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;

/**
 * The close command resource. It will ask the OSGi platform to close forever.
 *
 *
 */
public class CloseCommandResource extends HttpServlet {

	/**
	 * The alias.
	 */
	public static final String ALIAS = "/api/v1.0/close";

	private static final long serialVersionUID = -4462940689995836810L;

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		AbstractResponse response = null;
		BundleContext bundleContext = OM.Activator.getBundleContext();
		try {
			// Stop the OSGi platform
			bundleContext.getBundle(Constants.SYSTEM_BUNDLE_ID).stop();
			// This is reached only when stop() returns without throwing. Stopping the system
			// bundle returns after starting the framework shutdown, so the framework may still be
			// running while this response is written.
			response = ResponseFactory.createCloseCommandResponse();
		} catch (BundleException e) {
			OM.LOG.error("The server was not able to be stopped", e);
			response = ResponseFactory.createErrorResponse("The server was not able to be stopped",
					HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "A lifecyle error occurred.");
		}
		// The HTTP status is taken from the response object, so it matches the JSON body, for
		// example 500 in the error branch.
		resp.setStatus(response.getStatus());
		JsonBodyWriter.write(resp, response.getClass(), response);
	}

}
