package fr.brarivan.dsl.viewpoint.collab.server.admin.api.repository.operation;

import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.AbstractResponse;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.repository.Repository;

/**
 * Response to the stop of a repository.
 */
public class RepositoryStoppedResponse extends AbstractResponse {

	/** The stopped repository. */
	private Repository repository;

	/**
	 * @return the stopped repository
	 */
	public Repository getRepository() {
		// Same shape as the start response: the object is kept as given and stays null until set.
		return repository;
	}

	/**
	 * @param repository
	 *            the stopped repository
	 */
	public void setRepository(Repository repository) {
		this.repository = repository;
	}
}
