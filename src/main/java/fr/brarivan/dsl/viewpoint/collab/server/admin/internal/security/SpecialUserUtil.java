package fr.brarivan.dsl.viewpoint.collab.server.admin.internal.security;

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
}
