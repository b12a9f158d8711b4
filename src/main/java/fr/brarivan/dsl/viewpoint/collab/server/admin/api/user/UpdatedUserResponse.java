package fr.brarivan.dsl.viewpoint.collab.server.admin.api.user;

import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.AbstractResponse;

/**
 * Response to the update of a user.
 */
public class UpdatedUserResponse extends AbstractResponse {

	/** The repository name. */
	private String repositoryName;

	/** The updated user. */
	private SimpleUser user;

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
		// Kept as given, null and empty included; nothing checks it against the user set by
		// setUser.
		this.repositoryName = repositoryName;
	}

	/**
	 * @return the updated user
	 */
	public SimpleUser getUser() {
		return user;
	}

	/**
	 * @param user
	 *            the updated user
	 */
	public void setUser(SimpleUser user) {
		this.user = user;
	}
}
