/* Stand-in for org.eclipse.net4j.util.security.IAuthenticator2 (Net4j): an authenticator that may also change passwords. */
package org.eclipse.net4j.util.security;

public interface IAuthenticator2 extends IAuthenticator {
	/** Unsupported unless an authenticator overrides it. */
	default void updatePassword(String userID, char[] oldPassword, char[] newPassword) {
		throw new UnsupportedOperationException("Password change is not supported by " + this);
	}
}
