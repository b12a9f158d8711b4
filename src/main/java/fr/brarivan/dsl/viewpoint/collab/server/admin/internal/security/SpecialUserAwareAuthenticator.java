package fr.brarivan.dsl.viewpoint.collab.server.admin.internal.security;

import java.util.function.BiFunction;

/**
 * Interface for special user aware authenticators.
 */
public interface SpecialUserAwareAuthenticator {

	/**
	 * Give a {@link BiFunction} used to check if a credential is for a special user.
	 *
	 * @param isSpecialUser
	 *            the special user authenticator.
	 */
	void setSpecialUserAuthenticator(BiFunction<String, char[], Boolean> isSpecialUser);
}
