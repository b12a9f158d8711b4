/*
 * Response body for a repository import, adding to AbstractResponse the name of the repository it
 * concerns.
 */
package fr.brarivan.dsl.viewpoint.collab.server.admin.api.repository.operation;

import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.AbstractResponse;

public class ImportRespositoryResponse extends AbstractResponse {

	private String repository;

	public String getRepository() {
		return repository;
	}

	public void setRepository(String repositoryName) {
		this.repository = repositoryName;
	}

}
