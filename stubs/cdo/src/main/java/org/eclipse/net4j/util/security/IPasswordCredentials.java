/* Stand-in for org.eclipse.net4j.util.security.IPasswordCredentials (Net4j): a user id and password. */
package org.eclipse.net4j.util.security;

public interface IPasswordCredentials {
	String getUserID();

	char[] getPassword();
}
