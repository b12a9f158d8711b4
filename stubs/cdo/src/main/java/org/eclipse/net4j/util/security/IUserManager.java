/* Stand-in for org.eclipse.net4j.util.security.IUserManager (Net4j): adds and removes users with their passwords. */
package org.eclipse.net4j.util.security;

public interface IUserManager {
	void addUser(String userID, char[] password);

	void removeUser(String userID);
}
