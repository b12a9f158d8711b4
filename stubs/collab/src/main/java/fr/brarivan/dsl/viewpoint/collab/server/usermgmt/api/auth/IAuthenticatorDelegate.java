/* Stand-in for fr.brarivan.dsl.viewpoint.collab.server.usermgmt.api.auth.IAuthenticatorDelegate: an authenticator
 * (or user manager) that hands the password check to another authenticator. */
package fr.brarivan.dsl.viewpoint.collab.server.usermgmt.api.auth;

import org.eclipse.net4j.util.security.IAuthenticator;

/** Gives the authenticator that checks the passwords. */
public interface IAuthenticatorDelegate {

	IAuthenticator getAuthenticator();
}
