package fr.brarivan.dsl.viewpoint.collab.server.admin.api.user;

import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.AbstractResponse;

/**
 * Response to the deletion of a user.
 */
public class DeleteUserResponse extends AbstractResponse {

	/** The repository name. */
	private String repositoryName;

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
		// The only own field. Status and message come from the base class and start at 0 and null.
		this.repositoryName = repositoryName;
	}
}
