package fr.brarivan.dsl.viewpoint.collab.server.admin.api.repository;

import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.AbstractResponse;

/**
 * Definition of the deleted repository response.
 */
public class DeletedRepositoryResponse extends AbstractResponse {

	private String repositoryName;
	/**
	 * Defaults to false until set. The getter and setter pair exposes a JavaBeans property named
	 * databaseDeleted, not isDatabaseDeleted.
	 */
	private boolean isDatabaseDeleted;

	/**
	 * Gets the name of the repository.
	 * 
	 * @return the name of the repository.
	 */
	public String getRepositoryName() {
		return repositoryName;
	}

	/**
	 * Sets the name of the repository.
	 * 
	 * @param repositoryName
	 *            the name of the repository.
	 */
	public void setRepositoryName(String repositoryName) {
		this.repositoryName = repositoryName;
	}

	/**
	 * Indicates if the underlying database is deleted.
	 * 
	 * @return true if the underlying database is deleted.
	 */
	public boolean isDatabaseDeleted() {
		return isDatabaseDeleted;
	}

	/**
	 * Sets the status of the underlying database.
	 * 
	 * @param isDeleted
	 *            indicates if the underlying database has been deleted.
	 */
	public void setDatabaseDeleted(boolean isDeleted) {
		this.isDatabaseDeleted = isDeleted;
	}

}
