package fr.brarivan.dsl.viewpoint.collab.server.admin.internal.extension.module;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IRegistryEventListener;
import org.eclipse.core.runtime.Platform;

/**
 * The listener tracking the module modification in the Eclipse Extension Registry.
 */
public class AdminServletRegistryListener implements IRegistryEventListener {

    /**
     * The xml administration servlet extension tag.
     */
    public static final String ADMIN_SERVLET_TAG_EXTENSION = "servletExtension";

    /**
     * The administration servlet extension point name.
     */
    public static final String ADMIN_SERVLET_EXTENSION_POINT = "fr.brarivan.dsl.viewpoint.collab.server.admin.servletExtension";

    @Override
    public void added(IExtensionPoint[] extensionPoints) {
        // Do nothing
    }

    @Override
    public void added(IExtension[] extensions) {
        for (IExtension extension : extensions) {
            parseExtension(extension);
        }
    }

    /**
     * Parse the registry.
     */
    public void parseInitialContributions() {
        // parse initial contributions
        IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();
        IExtensionPoint point = extensionRegistry.getExtensionPoint(ADMIN_SERVLET_EXTENSION_POINT);
        // Throws if the extension point is not registered, because the lookup then returns null.
        for (IExtension extension : point.getExtensions()) {
            parseExtension(extension);
        }
    }

    @Override
    public void removed(IExtension[] extensions) {
        // Find removed extensions
        for (IExtension extension : extensions) {
            for (IConfigurationElement elem : extension.getConfigurationElements()) {
                // Removal is keyed by class name, so distinct contributions that share a class are
                // all removed together.
                if (ADMIN_SERVLET_TAG_EXTENSION.equals(elem.getName())) {
                    String extensionClassName = elem.getAttribute(IAdminServletDescriptor.IMPL_CLASS_DESCRIPTOR_ATTR);
                    AdminServletDescriptorRegistry.removeExtension(extensionClassName);
                }
            }
        }
    }

    @Override
    public void removed(IExtensionPoint[] extensionPoints) {
        // Do nothing
    }

    /**
     * Registers a descriptor for each admin servlet element of the given extension.
     *
     * @param extension
     *            the extension to retrieve and check
     */
    private void parseExtension(IExtension extension) {
        // Only "servletExtension" elements are registered; other element names are ignored.
        for (IConfigurationElement element : extension.getConfigurationElements()) {
            if (ADMIN_SERVLET_TAG_EXTENSION.equals(element.getName())) {
                AdminServletDescriptorRegistry.addExtension(new AdminServletDescriptor(element));
            }
        }
    }

    /**
     * Dispose the current extension registry.
     */
    public void dispose() {
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        // Unhooks the listener before clearing, so a late registry event cannot repopulate the
        // cleared list.
        registry.removeListener(this);
        AdminServletDescriptorRegistry.clearRegistry();
    }

}
