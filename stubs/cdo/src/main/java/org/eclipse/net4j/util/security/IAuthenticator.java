/* Stand-in for org.eclipse.net4j.util.security.IAuthenticator (Net4j): checks a user's password. */
package org.eclipse.net4j.util.security;

public interface IAuthenticator {
	/** @throws SecurityException when the credentials are refused. */
	void authenticate(String userID, char[] password) throws SecurityException;
}
