package fr.brarivan.dsl.viewpoint.collab.server.admin.internal.extension.repositorymanager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Allows the access to the repository manager extensions.
 */
public final class RepositoryManagerDescriptorRegistry {

	/** The list of extensions and their specific configuration registered by internal contributors or 3 partners. */
	private static final List<IRepositoryManagerDescriptor> EXTENSIONS = new ArrayList<>();

	/** The map registering extension's descriptor according to key value (configuration attribute). */
	private static final Map<String, IRepositoryManagerDescriptor> KEY_TO_DESCRIPTOR_MAP = new HashMap<>();

	/**
	 * Private constructor to prevent instantiate.
	 */
	private RepositoryManagerDescriptorRegistry() {
		// Nothing
	}

	/**
	 * Add the extension description to the registry.
	 * 
	 * @param extension
	 *            an extension description
	 */
	public static void addExtension(IRepositoryManagerDescriptor extension) {
		// Every descriptor goes into the list, but the map keeps only the last one added for a
		// key, so a duplicate key shadows the earlier descriptor in lookups while both stay
		// listed.
		EXTENSIONS.add(extension);
		KEY_TO_DESCRIPTOR_MAP.put(extension.getKeyValue(), extension);
	}
	
	/**
	 * Clear the registry.
	 */
	public static void clearRegistry() {
		EXTENSIONS.clear();
		KEY_TO_DESCRIPTOR_MAP.clear();
	}

	/**
	 * Return all the descriptors registered or an empty list.
	 * 
	 * @return a list of extension descriptors.
	 */
	public static List<IRepositoryManagerDescriptor> getRegisteredExtensions() {
		// Returns a copy, so callers can change the list without touching the registry.
		return new ArrayList<IRepositoryManagerDescriptor>(EXTENSIONS);
	}

	/**
	 * Return the descriptor of the extension that match the configuration defined through
	 * the specified key value or {@code null} if not descriptor has been defined.
	 * 
	 * @param key
	 *            the key value defined in the extension 'key' attribute
	 * 
	 * @return the extension descriptor or {@code null}
	 */
	public static IRepositoryManagerDescriptor getDescriptorFromKey(String key) {
		return KEY_TO_DESCRIPTOR_MAP.get(key);
	}

	/**
	 * Remove the extension details according to the specified extension class name.
	 * 
	 * @param extensionClassName
	 *            the class name of the extension to delete
	 */
	public static void removeExtension(String extensionClassName) {
		// Loops over a copy so removing from EXTENSIONS inside the loop does not throw
		// ConcurrentModificationException; every descriptor with this class name is removed, not
		// just the first.
		for (IRepositoryManagerDescriptor extension : getRegisteredExtensions()) {
			if (extension.getExtensionClassName().equals(extensionClassName)) {
				EXTENSIONS.remove(extension);
				// Removal is by key, so the map entry goes even when it points at another
				// descriptor sharing that key.
				KEY_TO_DESCRIPTOR_MAP.remove(extension.getKeyValue());
			}
		}
	}
}
