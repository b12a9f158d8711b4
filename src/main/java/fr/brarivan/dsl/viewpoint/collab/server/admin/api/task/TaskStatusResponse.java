/*
 * Adds a task's running flag to the task response; the two-argument constructor builds the 202
 * response and then replaces its status with 200 OK.
 */
package fr.brarivan.dsl.viewpoint.collab.server.admin.api.task;

import javax.servlet.http.HttpServletResponse;

public class TaskStatusResponse extends AsyncTaskResponse {

	private boolean running;

	public TaskStatusResponse() {
	}

	public TaskStatusResponse(long pid, boolean running) {
		super(pid);
		this.running = running;
		// This must run after super(pid), which sets 202, so that 200 is the final status.
		setStatus(HttpServletResponse.SC_OK);
	}

	public boolean isRunning() {
		return running;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

}
