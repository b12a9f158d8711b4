package fr.brarivan.dsl.viewpoint.collab.server.admin.api.project;

import fr.brarivan.dsl.viewpoint.collab.server.admin.api.task.AsyncTaskWithLogResponse;

/**
 * Response to the deletion of a project, run by a process in the background.
 */
public class DeletedProjectResponse extends AsyncTaskWithLogResponse {

	/** The repository name. */
	private String repositoryName;

	/** The project name. */
	private String projectName;

	/**
	 * Creates the response of a started deletion.
	 * 
	 * @param pid
	 *            the process id
	 * @param log
	 *            the URL of its log
	 * @param message
	 *            the message
	 */
	public DeletedProjectResponse(long pid, String log, String message) {
		// Only the process id, log and message are set here. Repository and project names stay
		// null until their setters are called.
		super(pid, log, message);
	}

	/**
	 * @return the repository name
	 */
	public String getRepositoryName() {
		return repositoryName;
	}

	/**
	 * @param repositoryName
	 *            the repository name
	 */
	public void setRepositoryName(String repositoryName) {
		this.repositoryName = repositoryName;
	}

	/**
	 * @return the project name
	 */
	public String getProjectName() {
		return projectName;
	}

	/**
	 * @param projectName
	 *            the project name
	 */
	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}
}
