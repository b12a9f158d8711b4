package fr.brarivan.dsl.viewpoint.collab.server.admin.api.project;

import fr.brarivan.dsl.viewpoint.collab.server.admin.api.task.AsyncTaskWithLogResponse;

import java.util.List;

/**
 * Response to the extraction of projects: the process, its log and the URLs of the results.
 */
public class GetProjectResponse extends AsyncTaskWithLogResponse {

	/** The URLs (or paths) of the extracted projects. */
	private List<String> results;

	/**
	 * Creates the response of a started extraction.
	 * 
	 * @param pid
	 *            the process id
	 * @param log
	 *            the URL of its log
	 * @param results
	 *            the URLs of the results
	 */
	public GetProjectResponse(long pid, String log, List<String> results) {
		// This super constructor takes no message, so message stays null. The list is kept by
		// reference, so later changes to it show in the response.
		super(pid, log);
		this.results = results;
	}

	/**
	 * @return the URLs of the results
	 */
	public List<String> getResults() {
		return results;
	}

	/**
	 * @param results
	 *            the URLs of the results
	 */
	public void setResults(List<String> results) {
		this.results = results;
	}
}
