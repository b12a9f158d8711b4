package fr.brarivan.dsl.viewpoint.collab.server.admin.api.user;

import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.AbstractResponse;
import java.util.List;

/**
 * Response listing the users of a repository.
 */
public class GetUsersResponse extends AbstractResponse {

	/** The repository name. */
	private String repositoryName;

	/** The users. */
	private List<SimpleUser> users;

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
	 * @return the users
	 */
	public List<SimpleUser> getUsers() {
		// Both fields stay null until set. The list of users is kept by reference.
		return users;
	}

	/**
	 * @param users
	 *            the users
	 */
	public void setUsers(List<SimpleUser> users) {
		this.users = users;
	}
}
