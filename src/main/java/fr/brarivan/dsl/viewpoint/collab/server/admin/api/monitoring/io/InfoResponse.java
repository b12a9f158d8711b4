package fr.brarivan.dsl.viewpoint.collab.server.admin.api.monitoring.io;

import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.AbstractResponse;

/**
 * Define the info response.
 */
public class InfoResponse extends AbstractResponse {
	/**
	 * Boxed types, so each statistic stays null until its setter is called; a null can then be
	 * told apart from a real zero.
	 */
	private Integer nbStartedRepo;
	private Long maxLastObjectId;
	/**
	 * Long rather than Integer because this is a sum, which can outgrow a single ID. For example,
	 * last IDs of 120 and 80 give a total of 200 and a maximum of 120.
	 */
	private Long totalLastObjectId;
	private Integer totalRegisteredUsers;
	private Integer nbOpenedSessions;

	/**
	 * Gets the number of started repositories
	 * 
	 * @return the number of repositories
	 */
	public Integer getNbStartedRepo() {
		return nbStartedRepo;
	}

	/**
	 * Sets the number of started repositories
	 * 
	 * @param nbRepo
	 *            the number of repositories
	 */
	public void setNbStartedRepo(Integer nbRepo) {
		this.nbStartedRepo = nbRepo;
	}

	/**
	 * Gets the max last object ID among the repositories
	 * 
	 * @return the last object ID
	 */
	public Long getMaxLastObjectId() {
		return maxLastObjectId;
	}

	/**
	 * Sets the max last object ID among the repositories
	 * 
	 * @param maxLastObjectId
	 *            the last object ID
	 */
	public void setMaxLastObjectId(Long maxLastObjectId) {
		this.maxLastObjectId = maxLastObjectId;
	}

	/**
	 * Gets the sum of last object IDs among the repositories
	 * 
	 * @return the last object ID
	 */
	public Long getTotalLastObjectId() {
		return totalLastObjectId;
	}

	/**
	 * Sets the sum of last object IDs among the repositories
	 * 
	 * @param totalLastObjectId
	 *            the last object ID
	 */
	public void setTotalLastObjectId(Long totalLastObjectId) {
		this.totalLastObjectId = totalLastObjectId;
	}

	/**
	 * Gets the number of registered users.
	 * 
	 * @return the number of registered users.
	 */
	public Integer getTotalRegisteredUsers() {
		return totalRegisteredUsers;
	}

	/**
	 * Sets the number of registered users.
	 * 
	 * @param nbUsers
	 *            the number of users.
	 */
	public void setTotalRegisteredUsers(Integer nbUsers) {
		this.totalRegisteredUsers = nbUsers;
	}

	/**
	 * Gets the number of opened sessions.
	 * 
	 * @return the number of opened sessions.
	 */
	public Integer getNbOpenedSessions() {
		return nbOpenedSessions;
	}

	/**
	 * Sets the number of opened sessions.
	 * 
	 * @param nbOpenedSessions
	 *            the number of opened sessions.
	 */
	public void setNbOpenedSessions(Integer nbOpenedSessions) {
		this.nbOpenedSessions = nbOpenedSessions;
	}

}
