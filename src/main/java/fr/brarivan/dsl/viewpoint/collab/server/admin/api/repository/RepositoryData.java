/*
 * Holds one repository's settings as plain fields, and createFromNewRepository copies a
 * NewRepository into a fresh instance with its own insertion-ordered copies of both maps. Later
 * changes to the request's maps therefore do not reach it, although the copy is shallow and nested
 * values stay shared. configurationFolderPath is not copied and stays the empty string until set.
 */
package fr.brarivan.dsl.viewpoint.collab.server.admin.api.repository;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Represents the persistence model of a repository.
 */
public class RepositoryData {
	
	private String repositoryName;
	private String authenticationType;
	/**
	 * Starts empty so a new instance never returns null from its getter until a setter is given
	 * null.
	 */
	private Map<String, Object> authenticationData = new LinkedHashMap<>();
	private String datasourceType;
	private Map<String, Object> datasourceData = new LinkedHashMap<>();
	/**
	 * Empty string rather than null, so callers reading it get a usable string by default.
	 */
	private String configurationFolderPath = "";

	public RepositoryData() {
		// Nothing to do
	}

	/**
	 * Create a {@link RepositoryData} from a {@link NewRepository}
	 * 
	 * @param newRepository
	 *            the repository definition
	 */
	public static RepositoryData createFromNewRepository(NewRepository newRepository) {
		RepositoryData repositoryData = new RepositoryData();
		repositoryData.setRepositoryName(newRepository.getRepositoryName());
		repositoryData.setAuthenticationType(newRepository.getAuthenticationType());
		// The copy constructor copies only the top-level entries, keeping their order.
		repositoryData.setAuthenticationData(new LinkedHashMap<>(newRepository.getAuthenticationData()));
		repositoryData.setDatasourceType(newRepository.getDatasourceType());
		repositoryData.setDatasourceData(new LinkedHashMap<>(newRepository.getDatasourceData()));
		return repositoryData;
	}

	public void setRepositoryName(String repositoryName) {
		this.repositoryName = repositoryName;
	}

	public void setAuthenticationType(String authenticationType) {
		this.authenticationType = authenticationType;
	}

	/**
	 * Stores the given map as is, so the caller and this object share it afterwards.
	 */
	public void setAuthenticationData(Map<String, Object> authenticationData) {
		this.authenticationData = authenticationData;
	}

	public void setDatasourceType(String datasourceType) {
		this.datasourceType = datasourceType;
	}

	public void setDatasourceData(Map<String, Object> datasourceData) {
		this.datasourceData = datasourceData;
	}

	public String getRepositoryName() {
		return repositoryName;
	}

	public String getAuthenticationType() {
		return authenticationType;
	}

	public Map<String, Object> getAuthenticationData() {
		return authenticationData;
	}

	public String getDatasourceType() {
		return datasourceType;
	}

	public Map<String, Object> getDatasourceData() {
		return datasourceData;
	}

	public String getConfigurationFolderPath() {
		return configurationFolderPath;
	}

	public void setConfigurationFolderPath(String configurationFolderPath) {
		this.configurationFolderPath = configurationFolderPath;
	}

}
