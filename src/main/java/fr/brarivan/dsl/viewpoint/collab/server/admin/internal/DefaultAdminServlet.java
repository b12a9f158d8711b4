/*
 * Answers every GET on its alias with status 400 and no body; other HTTP methods keep the
 * HttpServlet defaults, as only doGet is overridden.
 */
package fr.brarivan.dsl.viewpoint.collab.server.admin.internal;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DefaultAdminServlet extends HttpServlet {

	private static final long serialVersionUID = -411828028890450195L;

	public static final String ALIAS = "/";

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
	}

}
