/*
 * Answers GET on the health alias with a JSON HealthResponse whose status is always 200 and whose
 * message is always "Health status". It reads no repository or memory state. Because 200 is below
 * 400, JsonBodyWriter logs the reply only at trace level, with the remote user when the request is
 * authenticated.
 */
package fr.brarivan.dsl.viewpoint.collab.server.admin.api.monitoring;

import fr.brarivan.dsl.viewpoint.collab.server.admin.api.IAdminServlet;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.JsonBodyWriter;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.monitoring.io.HealthResponse;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Return the current health of the CDO Server.
 */
public class HealthEndpoint extends HttpServlet implements IAdminServlet {

	public static final String ALIAS = "/monitoring/health"; //$NON-NLS-1$

	private static final long serialVersionUID = 7723431301285551891L;

	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		final HealthResponse response = new HealthResponse();
		response.setStatus(HttpServletResponse.SC_OK);
		response.setMessage("Health status"); //$NON-NLS-1$

		// The remote user may be null, and JsonBodyWriter then uses its anonymous log messages.
		JsonBodyWriter.write(resp, response.getClass(), response, req.getRemoteUser(), "fr.brarivan.dsl.viewpoint.collab.server.operation.rest.admin.others");
	}

}
