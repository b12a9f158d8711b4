package fr.brarivan.dsl.viewpoint.collab.server.admin.api.repository.operation;

import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.AbstractResponse;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.repository.Repository;

/**
 * Response to the start of a repository.
 */
public class RepositoryStartedResponse extends AbstractResponse {

	/** The started repository. */
	private Repository repository;

	/**
	 * @return the started repository
	 */
	public Repository getRepository() {
		// Stored by reference and null until set. Status and message come only from the base
		// setters.
		return repository;
	}

	/**
	 * @param repository
	 *            the started repository
	 */
	public void setRepository(Repository repository) {
		this.repository = repository;
	}
}
