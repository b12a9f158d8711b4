package fr.brarivan.dsl.viewpoint.collab.server.admin.api.repository;

import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.AbstractResponse;
import java.util.List;

/**
 * Response listing the repositories.
 */
public class GetRepositoriesResponse extends AbstractResponse {

	/** The repositories. */
	private List<Repository> repositories;

	/**
	 * @return the repositories
	 */
	public List<Repository> getRepositories() {
		return repositories;
	}

	/**
	 * @param repositories
	 *            the repositories
	 */
	public void setRepositories(List<Repository> repositories) {
		// The list is stored by reference. Null means no list was set, as distinct from an empty
		// one.
		this.repositories = repositories;
	}
}
