/*
 * Wraps one servletExtension configuration element of the registry. The constructor reads the id,
 * class name and alias at once, while getAdminServlet creates the servlet only when asked and asks
 * the platform again on each call. null comes back when the platform is not running or creation
 * fails.
 */
package fr.brarivan.dsl.viewpoint.collab.server.admin.internal.extension.module;

import fr.brarivan.dsl.viewpoint.collab.server.admin.api.IAdminServlet;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.OM;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.net4j.util.om.log.OMLogger;

/**
 * Implementation of the extension wrapping for the {@link IAdminServlet} interface.
 */
public class AdminServletDescriptor implements IAdminServletDescriptor {

    /**
     * The wrapped extension ID.
     */
    protected String id;

    /**
     * The extension class full name.
     */
    protected String extensionClassName;

    /**
     * The extension alias.
     */
    protected String alias;

    /**
     * The extension internal class.
     */
    private IConfigurationElement element;

    /**
     * Create a new extension descriptor.
     *
     * @param configuration
     *            configuration wrapped by this descriptor.
     */
    public AdminServletDescriptor(IConfigurationElement configuration) {
        // Taken from the declaring extension, not from the element, so several elements of one
        // extension share this id.
        this.id = configuration.getDeclaringExtension().getUniqueIdentifier();
        // The raw attribute string is kept; AdminServletDescriptorRegistry.removeExtension
        // compares it to remove this descriptor when its extension goes away.
        this.extensionClassName = configuration.getAttribute(IMPL_CLASS_DESCRIPTOR_ATTR);
        this.alias = configuration.getAttribute(ALIAS_DESCRIPTOR_ATTR);
        this.element = configuration;
    }

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public IAdminServlet getAdminServlet() {
        IAdminServlet module = null;

        // Outside a running platform, null is returned without any log entry.
        if (Platform.isRunning()) {
            try {
                module =  (IAdminServlet) this.element.createExecutableExtension(IMPL_CLASS_DESCRIPTOR_ATTR);
            } catch (CoreException e) {
                // The failure is logged and null is returned, so callers must check the result.
                OM.LOG.log(OMLogger.Level.ERROR, String.format("Error while loading the extension %1$s", this.element.getDeclaringExtension().getUniqueIdentifier()), e);
            }
        }
        return module;
    }

    @Override
    public String getAlias() {
        return this.alias;
    }

    @Override
    public String getExtensionClassName() {
        return this.extensionClassName;
    }

}
