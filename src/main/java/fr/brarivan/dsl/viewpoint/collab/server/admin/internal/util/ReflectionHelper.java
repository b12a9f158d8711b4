package fr.brarivan.dsl.viewpoint.collab.server.admin.internal.util;

import java.lang.reflect.Field;
import java.util.Optional;

/**
 * Reflection helpers.
 */
public final class ReflectionHelper {

	private ReflectionHelper() {
	}

	/**
	 * Reads a field, private or not, declared by the class of an object or one of its super classes.
	 * 
	 * @param object
	 *            the object
	 * @param fieldName
	 *            the name of the field
	 * @return its value, empty if there is no such field or it cannot be read
	 */
	public static Optional<Object> getFieldValueWithoutException(Object object, String fieldName) {
		// The nearest declaring class wins, so a field hidden by a subclass is read from the
		// subclass. A null object throws NullPointerException.
		for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(fieldName);
				field.setAccessible(true);
				// A null value also gives empty, as does a refused setAccessible.
				return Optional.ofNullable(field.get(object));
			} catch (NoSuchFieldException e) {
				// look in the super class
			} catch (ReflectiveOperationException | RuntimeException e) {
				return Optional.empty();
			}
		}
		return Optional.empty();
	}
}
