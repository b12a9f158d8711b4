package fr.brarivan.dsl.viewpoint.collab.server.admin.internal.extension.module;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of a static manager for an {@link IAdminServletDescriptor} registry.
 */
public final class AdminServletDescriptorRegistry {

    /**
     * The list of registered descriptors.
     */
    private static final List<IAdminServletDescriptor> EXTENSIONS = new ArrayList<IAdminServletDescriptor>();

    /**
     * Private default constructor.
     */
    private AdminServletDescriptorRegistry() {
        // Empty constructor
    }

    /**
     * Add the extension to the registry.
     *
     * @param extension
     *            the extension to add
     */
    public static void addExtension(IAdminServletDescriptor extension) {
        // Duplicates are not checked, so parsing the same extension twice registers it twice.
        AdminServletDescriptorRegistry.EXTENSIONS.add(extension);
    }

    /**
     * Clears the registry.
     */
    public static void clearRegistry() {
        AdminServletDescriptorRegistry.EXTENSIONS.clear();
    }

    /**
     * Returns a list of the registered extensions.
     * 
     * @return the extensions.
     */
    public static List<IAdminServletDescriptor> getRegisteredExtensions() {
        // Returns a copy, so callers cannot change the registry and can iterate while it is
        // modified.
        return new ArrayList<IAdminServletDescriptor>(EXTENSIONS);
    }

    /**
     * Removes an extension from the registry.
     * 
     * @param extensionClassName
     *            the name of the extension to remove.
     */
    public static void removeExtension(String extensionClassName) {
        // Iterates over a copy, which lets entries be removed without a concurrent modification
        // error. Every descriptor with a matching class name is removed.
        for (IAdminServletDescriptor extension : getRegisteredExtensions()) {
            // A descriptor whose class attribute is missing would give null here and throw.
            if (extension.getExtensionClassName().equals(extensionClassName)) {
                EXTENSIONS.remove(extension);
            }
        }
    }

}
