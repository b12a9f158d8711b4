package fr.brarivan.dsl.viewpoint.collab.server.admin.api.task;

import fr.brarivan.dsl.viewpoint.collab.server.admin.api.IAdminServlet;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.WsApiExecutor;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This resource allow the access to available tasks.</br>
 * </br>
 * {@code GET} --> Returns the actual status of a provided task (a Process identified by its PID
 * number).
 * 
 */
public class TaskResource extends HttpServlet implements IAdminServlet {
	
	/**
	 * The REST resource alias.
	 */
	public static final String ALIAS = "/api/v1.0/tasks/*";

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		// The first path parameter is read as a Long and passed in as the PID.
		new WsApiExecutor("Status of task %1d", req, resp, Long.class)
				.perform((requestParams) -> {
					final long pid = (Long) requestParams[0];
					// A PID with no matching process gives an empty handle, reported as inactive
					// rather than as an error.
					final boolean active = ProcessHandle.of(pid).map(ProcessHandle::isAlive).orElse(false);
					return new TaskStatusResponse(pid, active);
				});
	}

}
