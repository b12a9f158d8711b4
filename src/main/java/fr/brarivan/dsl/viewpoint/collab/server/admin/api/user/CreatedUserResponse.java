package fr.brarivan.dsl.viewpoint.collab.server.admin.api.user;

import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.AbstractResponse;
import java.util.List;

/**
 * Response to the creation of a user.
 */
public class CreatedUserResponse extends AbstractResponse {

	/** The created user. */
	private SimpleUser user;

	/** The repository name. */
	private String repositoryName;

	/** The projects the user may write. */
	private List<String> projectNames;

	/**
	 * @return the created user
	 */
	public SimpleUser getUser() {
		// The user's own permissions and projectNames are separate lists. Nothing here keeps them
		// equal.
		return user;
	}

	/**
	 * @param user
	 *            the created user
	 */
	public void setUser(SimpleUser user) {
		this.user = user;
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
	 * @return the projects the user may write
	 */
	public List<String> getProjectNames() {
		return projectNames;
	}

	/**
	 * @param projectNames
	 *            the projects the user may write
	 */
	public void setProjectNames(List<String> projectNames) {
		// Stored by reference. Null means not set, as distinct from an empty list.
		this.projectNames = projectNames;
	}
}
