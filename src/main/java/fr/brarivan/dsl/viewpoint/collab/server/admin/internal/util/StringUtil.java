package fr.brarivan.dsl.viewpoint.collab.server.admin.internal.util;

/**
 * String helpers.
 */
public final class StringUtil {

	private StringUtil() {
	}

	/**
	 * @param value
	 *            a string
	 * @return <code>true</code> if it is <code>null</code> or empty
	 */
	public static boolean isEmpty(String value) {
		// No trimming: " " is not empty.
		return value == null || value.isEmpty();
	}
}
