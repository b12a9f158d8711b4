package fr.brarivan.dsl.viewpoint.collab.server.admin.internal.security;

import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.util.CDOTransactionHelper;

/**
 * Helper class for the handling of users with special status. For the moment, only one special user
 * is taken in consideration, the <code>WEB_ADMIN</code> user.
 */
public final class SpecialUserUtil {

	public static final String WEB_ADMIN = "WEB_ADMIN";

	/**
	 * Private constructor.
	 */
	private SpecialUserUtil() {

	}

	/**
	 * Indicates whether the user corresponding to the userId is a special user, i.e. the
	 * <code>WEB_ADMIN</code> user.
	 * 
	 * @param userId
	 *            the user ID
	 * @return true if the user is a special user, false otherwise
	 */
	public static boolean isSpecialUser(String userId) {
		// Null-tolerant: a null userId gives false.
		return WEB_ADMIN.equals(userId);
	}

	/**
	 * Hands to a special user aware authenticator the check that lets the <code>WEB_ADMIN</code> user in a
	 * repository with the pass phrase that {@link CDOTransactionHelper} builds for it.
	 * 
	 * @param authenticator
	 *            an authenticator or security manager, left alone if it is not special user aware
	 * @param repositoryName
	 *            the name of its repository
	 */
	public static void setSpecialUserCheck(Object authenticator, String repositoryName) {
		if (authenticator instanceof SpecialUserAwareAuthenticator) {
			((SpecialUserAwareAuthenticator) authenticator).setSpecialUserAuthenticator((userId, password) -> isSpecialUser(userId)
					&& password != null && CDOTransactionHelper.getPassPhrase(repositoryName).equals(String.valueOf(password)));
		}
	}
}
