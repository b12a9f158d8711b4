package fr.brarivan.dsl.viewpoint.collab.server.admin.api.repository.operation;

import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.AbstractResponse;

/**
 * Response to the launch of a repository export.
 */
public class ExportRepositoryResponse extends AbstractResponse {

	/** The repository name. */
	private String repository;

	/** The URL where the export can be downloaded. */
	private String url;

	/**
	 * @return the repository name
	 */
	public String getRepository() {
		// This holds only the repository name as a String, unlike the start and stop responses,
		// which hold a whole Repository.
		return repository;
	}

	/**
	 * @param repository
	 *            the repository name
	 */
	public void setRepository(String repository) {
		this.repository = repository;
	}

	/**
	 * @return the URL where the export can be downloaded
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * @param url
	 *            the URL where the export can be downloaded
	 */
	public void setUrl(String url) {
		this.url = url;
	}
}
