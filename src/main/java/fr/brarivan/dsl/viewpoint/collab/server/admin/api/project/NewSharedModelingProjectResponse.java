package fr.brarivan.dsl.viewpoint.collab.server.admin.api.project;

import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.AbstractResponse;

/**
 * Response to the creation of a shared modeling project.
 */
public class NewSharedModelingProjectResponse extends AbstractResponse {

	/** The repository name. */
	private String repositoryName;

	/** The project name. */
	private String projectName;

	/**
	 * @return the repository name
	 */
	public String getRepositoryName() {
		// Only the implicit constructor exists, so status stays 0, message null and both names
		// null until set.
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
