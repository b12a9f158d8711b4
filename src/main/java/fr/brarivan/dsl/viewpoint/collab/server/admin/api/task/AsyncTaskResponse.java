/*
 * Reply to an asynchronous task request: every constructor chains to one that sets status 202
 * Accepted, then stores the task id and any message.
 */
package fr.brarivan.dsl.viewpoint.collab.server.admin.api.task;

import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.AbstractResponse;

import javax.servlet.http.HttpServletResponse;

public class AsyncTaskResponse extends AbstractResponse {
	/**
	 * Stays 0 when built by the no-arg or message-only constructor until setPid is called.
	 */
	private long pid;

	public AsyncTaskResponse() {
		super();
		setStatus(HttpServletResponse.SC_ACCEPTED);
	}

	public AsyncTaskResponse(String message) {
		super(HttpServletResponse.SC_ACCEPTED, message);
	}

	public AsyncTaskResponse(long pid) {
		this();
		this.pid = pid;
	}

	public AsyncTaskResponse(long pid, String message) {
		this(message);
		this.pid = pid;
	}

	public long getPid() {
		return this.pid;
	}

	public void setPid(long pid) {
		this.pid = pid;
	}

}
