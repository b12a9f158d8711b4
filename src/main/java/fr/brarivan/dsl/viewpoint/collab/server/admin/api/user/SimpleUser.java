package fr.brarivan.dsl.viewpoint.collab.server.admin.api.user;

import java.util.List;

/**
 * A user of a repository as the REST admin shows it.
 */
public class SimpleUser {

	/** The user id. */
	private String id;

	/** The first name. */
	private String firstName;

	/** The last name. */
	private String lastName;

	/** The label. */
	private String label;

	/** The email. */
	private String email;

	/** Whether the user is an administrator. */
	private boolean admin;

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
	 * @return the first name
	 */
	public String getFirstName() {
		return firstName;
	}

	/**
	 * @param firstName
	 *            the first name
	 */
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	/**
	 * @return the last name
	 */
	public String getLastName() {
		return lastName;
	}

	/**
	 * @param lastName
	 *            the last name
	 */
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	/**
	 * @return the label
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * @param label
	 *            the label
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * @return the email
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * @param email
	 *            the email
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * @return whether the user is an administrator
	 */
	public boolean isAdmin() {
		// This flag is named admin, while NewUser names it administrator, so copying between the
		// two must map it by hand.
		return admin;
	}

	/**
	 * @param admin
	 *            whether the user is an administrator
	 */
	public void setAdmin(boolean admin) {
		this.admin = admin;
	}

	/**
	 * @return the projects the user may write
	 */
	public List<String> getPermissions() {
		// Stored by reference and null when not set.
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
