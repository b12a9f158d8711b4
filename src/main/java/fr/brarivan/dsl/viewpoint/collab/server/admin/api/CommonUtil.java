package fr.brarivan.dsl.viewpoint.collab.server.admin.api;

import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.AdminServerInternalConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.stream.Collectors;

import org.eclipse.emf.cdo.security.Realm;
import org.eclipse.emf.cdo.transaction.CDOTransaction;

public final class CommonUtil {

	private CommonUtil() {
	    // Prevents initialization.
	}

	/**
	 * Decodes '+' as a space as well as %XX escapes. Null gives null, and the input is returned
	 * unchanged if the charset is not supported.
	 */
	public static String decodeURIComponent(String s) {
		if (s == null) {
			return null;
		}
		String result = null;
		try {
			result = URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			result = s;
		}
		return result;
	}

	/**
	 * Returns a new list; the given list is left untouched and must not be null.
	 */
	public static <T> List<T> removeNullObjectsFromList(List<T> list) {
		return list.stream().filter(Objects::nonNull).collect(Collectors.toList());
	}

	/**
	 * Creates a property file from a given map. If the property file already exists, this method
	 * overrides it only if the system property
	 * {@code fr.brarivan.dsl.viewpoint.collab.server.admin.repositories.dynamic.properties.files.reinit.on.start}
	 * is set to <code>true</code>, else the file is preserved.
	 * 
	 * @param path
	 *            the path to file to write
	 * @param propertiesMap
	 *            the map to write in the property file
	 * @throws IOException
	 *             if the file cannot be created or written
	 */
	public static void createProperiesFileFromMap(String path, Map<String, String> propertiesMap)
			throws IOException {
		final Properties properties = new Properties();
		properties.putAll(propertiesMap);
		final File f = new File(path);
		// The parent must be non-null, so path needs a directory part.
		if (!f.getParentFile().exists()) {
			f.getParentFile().mkdirs();
		}
		boolean write = false;
		if (!f.exists()) {
			// When creation loses a race with another writer, createNewFile returns false and
			// nothing is written.
			write = f.createNewFile();
		} else {
			// Boolean.getBoolean is true only when the system property equals "true", ignoring
			// case.
			write = Boolean.getBoolean(
					AdminServerInternalConstants.REINIT_REPOSITORY_DATA_PROPERTIES_FILE_FROM_JSON_ON_REPOSITORY_START);
		}
		if (write) {
			try (FileOutputStream outputStream = new FileOutputStream(f)) {
				properties.store(outputStream, ""); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Returns the realm stored as first content of the users profile resource of the transaction.
	 * 
	 * @param transaction
	 *            the transaction to read from
	 * @return the realm
	 */
	public static Realm getRealmFromTransaction(final CDOTransaction transaction) {
		// Expects the users.userprofile resource to exist and hold the Realm as its first root.
		return (Realm) transaction.getResource("users.userprofile").getContents().get(0); //$NON-NLS-1$
	}

	/**
	 * Returns the given object as a boolean or if it's not possible with the given one.
	 * 
	 * @param object
	 * @param dflt
	 * @return {@code true} if the given object represents the {@code true} value or {@code false} if
	 *         not
	 */
	public static boolean getBoolean(Object object, boolean dflt) {
		boolean result = dflt;
		if (object instanceof Boolean) {
			result = ((Boolean) object).booleanValue();
		} else if (object instanceof String) {
			// Any string other than "true", ignoring case, yields false, not the default.
			result = Boolean.parseBoolean((String) object);
		}
		return result;
	}

	/**
	 * Returns the given object as a int or if it's not possible with the given one.
	 * 
	 * @param object
	 * @param dflt
	 * @return the int value of the given object
	 */
	public static int getInt(Object object, int dflt) {
		int result = dflt;
		if (object instanceof Integer) {
			result = ((Integer) object).intValue();
		} else if (object instanceof String) {
			// A string that is no integer gives the default.
			try {
				result = Integer.parseInt((String) object);
			} catch (NumberFormatException e) {
				result = dflt;
			}
		}
		return result;
	}

	/**
	 * Returns the given object as a String or if it's not possible with the given one.
	 * 
	 * @param object
	 * @param dflt
	 * @return the String value of the given object
	 */
	public static String getString(Object object, String dflt) {
		String result = dflt;
		if (object instanceof String) {
			result = (String) object;
		}
		return result;
	}
}
