/* Stand-in for org.eclipse.net4j.util.security.PasswordCredentials (Net4j). */
package org.eclipse.net4j.util.security;

public class PasswordCredentials implements IPasswordCredentials {
	private final String userID;

	private final char[] password;

	public PasswordCredentials(String userID, char[] password) {
		this.userID = userID;
		this.password = password;
	}

	public PasswordCredentials(String userID, String password) {
		this(userID, password == null ? null : password.toCharArray());
	}

	@Override
	public String getUserID() {
		return userID;
	}

	@Override
	public char[] getPassword() {
		return password;
	}
}
