package fr.brarivan.dsl.viewpoint.collab.server.admin.api.task;

/**
 * Response for a process started in the background whose output goes to a log that can be downloaded.
 */
public class AsyncTaskWithLogResponse extends AsyncTaskResponse {

	/** The URL of the log of the process. */
	private String log;

	/**
	 * Creates an empty response.
	 */
	public AsyncTaskWithLogResponse() {
		super();
	}

	/**
	 * Creates the response of a started process.
	 * 
	 * @param pid
	 *            the process id
	 * @param log
	 *            the URL of its log
	 */
	public AsyncTaskWithLogResponse(long pid, String log) {
		// The log is set after the super call. No message is passed, so the base keeps none.
		super(pid);
		this.log = log;
	}

	/**
	 * Creates the response of a started process with a message.
	 * 
	 * @param pid
	 *            the process id
	 * @param log
	 *            the URL of its log
	 * @param message
	 *            the message
	 */
	public AsyncTaskWithLogResponse(long pid, String log, String message) {
		// The message goes to the super constructor together with the pid. Only the log is kept in
		// this class.
		super(pid, message);
		this.log = log;
	}

	/**
	 * @return the URL of the log of the process
	 */
	public String getLog() {
		return log;
	}

	/**
	 * @param log
	 *            the URL of the log of the process
	 */
	public void setLog(String log) {
		this.log = log;
	}
}
