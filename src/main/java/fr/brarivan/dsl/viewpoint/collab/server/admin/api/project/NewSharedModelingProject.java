package fr.brarivan.dsl.viewpoint.collab.server.admin.api.project;

/**
 * A shared modeling project of a repository.
 */
public class NewSharedModelingProject {

	/** The repository name. */
	private String repositoryName;

	/** The project name. */
	private String projectName;

	/** The path of the project in the repository. */
	private String path;

	/**
	 * @return the repository name
	 */
	public String getRepositoryName() {
		// Nothing in this class checks its fields. Each is null until set, and the path is held
		// apart from the project name, not derived from it.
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

	/**
	 * @return the path of the project in the repository
	 */
	public String getPath() {
		return path;
	}

	/**
	 * @param path
	 *            the path of the project in the repository
	 */
	public void setPath(String path) {
		this.path = path;
	}
}
