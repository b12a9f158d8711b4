package fr.brarivan.dsl.viewpoint.collab.server.admin.api.repository;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Define the entry of a new repository.
 */
public class NewRepository {
	/**
	 * The name of the repository.
	 */
	private String repositoryName;
	
	/**
	 * The type of the authentication.
	 */
	private String authenticationType;
	
	/**
	 * The authentication data.
	 */
	private Map<String,Object> authenticationData = new LinkedHashMap<>();
	
	/**
	 * The type of the datasource.
	 */
	private String datasourceType;
	
	/**
	 * Insertion-ordered, so entries keep the order in which they were put. The maps start empty,
	 * so a body that omits them gives an empty map rather than null. Passing null to a setter
	 * replaces the empty map, and copying it in RepositoryData.createFromNewRepository then throws
	 * a NullPointerException.
	 */
	private Map<String,Object> datasourceData = new LinkedHashMap<>();

	
	public void setRepositoryName(String repositoryName) {
		this.repositoryName = repositoryName;
	}

	public void setAuthenticationType(String authenticationType) {
		this.authenticationType = authenticationType;
	}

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

}
