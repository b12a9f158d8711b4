/*
 * Holds the result of a repository history request: a Repository and its
 * HistoryActivityMetadataExport, each stored by a setter and returned unchanged by its getter.
 */
package fr.brarivan.dsl.viewpoint.collab.server.admin.api.repository.operation;

import fr.brarivan.dsl.viewpoint.collab.activity.model.internal.activitymetadata.HistoryActivityMetadataExport;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.AbstractResponse;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.repository.Repository;

public class RepositoryHistoryResponse extends AbstractResponse {

	/**
	 * Holds a whole Repository object rather than a text name, and stays null until
	 * setRepositoryName is called.
	 */
	private Repository repositoryName;
	/**
	 * Null until setActivityMetadataExport is called.
	 */
	private HistoryActivityMetadataExport activityMetadataExport;

	public Repository getRepositoryName() {
		return repositoryName;
	}

	public HistoryActivityMetadataExport getActivityMetadataExport() {
		return activityMetadataExport;
	}

	public void setActivityMetadataExport(HistoryActivityMetadataExport activityMetadataExport) {
		this.activityMetadataExport = activityMetadataExport;
	}

	public void setRepositoryName(Repository repositoryName) {
		this.repositoryName = repositoryName;
	}

}
