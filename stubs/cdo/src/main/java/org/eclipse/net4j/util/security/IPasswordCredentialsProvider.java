/* Stand-in for org.eclipse.net4j.util.security.IPasswordCredentialsProvider (Net4j): hands credentials to a session being opened. */
package org.eclipse.net4j.util.security;

public interface IPasswordCredentialsProvider {
	boolean isInteractive();

	IPasswordCredentials getCredentials();
}
