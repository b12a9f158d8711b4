package fr.brarivan.dsl.viewpoint.collab.server.admin.api.repository;

import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.AbstractResponse;

/**
 * Response to the creation of a repository.
 */
public class NewRepositoryResponse extends AbstractResponse {

	/** The created repository. */
	private Repository repository;

	/**
	 * @return the created repository
	 */
	public Repository getRepository() {
		return repository;
	}

	/**
	 * @param repository
	 *            the created repository
	 */
	public void setRepository(Repository repository) {
		// The repository is stored by reference, not copied. It stays null until set.
		this.repository = repository;
	}
}
