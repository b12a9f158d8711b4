package fr.brarivan.dsl.viewpoint.collab.server.admin.api;

import javax.servlet.Servlet;

/**
 * Marker type for the admin servlet.
 */
public interface IAdminServlet extends Servlet {
	// Just need to be a Servlet
}
