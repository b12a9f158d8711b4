package fr.brarivan.dsl.viewpoint.collab.server.admin.api.user;

import java.util.List;

/**
 * The data of a user to create or update.
 */
public class NewUser {

	/** The user id. */
	private String id;

	/** The password. */
	private String password;

	/** Whether the user is an administrator. */
	private boolean administrator;

	/** The projects the user may write. */
	private List<String> permissions;

	/**
	 * @return the user id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id
	 *            the user id
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the password
	 */
	public String getPassword() {
		// The password is held as a plain String field, readable through this getter.
		return password;
	}

	/**
	 * @param password
	 *            the password
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * @return whether the user is an administrator
	 */
	public boolean isAdministrator() {
		// A primitive, so it is false whenever no value was set.
		return administrator;
	}

	/**
	 * @param administrator
	 *            whether the user is an administrator
	 */
	public void setAdministrator(boolean administrator) {
		this.administrator = administrator;
	}

	/**
	 * @return the projects the user may write
	 */
	public List<String> getPermissions() {
		// Null when not set, as distinct from an empty list of projects.
		return permissions;
	}

	/**
	 * @param permissions
	 *            the projects the user may write
	 */
	public void setPermissions(List<String> permissions) {
		this.permissions = permissions;
	}
}
