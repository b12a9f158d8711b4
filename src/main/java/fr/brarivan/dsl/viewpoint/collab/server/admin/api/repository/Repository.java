package fr.brarivan.dsl.viewpoint.collab.server.admin.api.repository;

/**
 * A repository as the REST admin shows it.
 */
public class Repository {

	/** The repository name. */
	private String name;

	/** The state of the repository (ONLINE, OFFLINE...). */
	private String status;

	/** Whether the repository is static or dynamic. */
	private RepositoryType type = RepositoryType.DYNAMIC;

	/** The authentication type. */
	private String authenticationType;

	/** The datasource type. */
	private String datasourceType;

	/**
	 * @return the repository name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the repository name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the state of the repository (ONLINE, OFFLINE...)
	 */
	public String getStatus() {
		// The status is free text. The values ONLINE and OFFLINE are not checked.
		return status;
	}

	/**
	 * @param status
	 *            the state of the repository (ONLINE, OFFLINE...)
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * @return whether the repository is static or dynamic
	 */
	public RepositoryType getType() {
		// A Repository never given a type reports DYNAMIC, from the field initializer.
		return type;
	}

	/**
	 * @param type
	 *            whether the repository is static or dynamic
	 */
	public void setType(RepositoryType type) {
		// Null is accepted and replaces the DYNAMIC default.
		this.type = type;
	}

	/**
	 * @return the authentication type
	 */
	public String getAuthenticationType() {
		return authenticationType;
	}

	/**
	 * @param authenticationType
	 *            the authentication type
	 */
	public void setAuthenticationType(String authenticationType) {
		this.authenticationType = authenticationType;
	}

	/**
	 * @return the datasource type
	 */
	public String getDatasourceType() {
		return datasourceType;
	}

	/**
	 * @param datasourceType
	 *            the datasource type
	 */
	public void setDatasourceType(String datasourceType) {
		this.datasourceType = datasourceType;
	}

	/**
	 * The kinds of repository: static ones are declared in cdo-server.xml, dynamic ones are managed by this server.
	 */
	public enum RepositoryType {
		/** Declared in cdo-server.xml. */
		STATIC,
		/** Created through the REST admin. */
		DYNAMIC
	}
}
