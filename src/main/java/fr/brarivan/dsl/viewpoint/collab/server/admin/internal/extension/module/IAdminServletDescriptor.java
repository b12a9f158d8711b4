package fr.brarivan.dsl.viewpoint.collab.server.admin.internal.extension.module;

import fr.brarivan.dsl.viewpoint.collab.server.admin.api.IAdminServlet;

/**
 * Interface defining a wrapper for the admin servlets extensions.
 */
public interface IAdminServletDescriptor {

    /**
     * Key for the servlet alias extension attribute.
     */
    String ALIAS_DESCRIPTOR_ATTR = "alias";

    /**
     * Key for the implementation class' simple name extension attribute.
     */
    String IMPL_CLASS_DESCRIPTOR_ATTR = "class";

    /**
     * Key for the id extension attribute.
     */
    String ID_DESCRIPTOR_ATTRIBUTE = "id";

    /**
     * Returns the extension id.
     *
     * @return the extension id.
     */
    String getId();

    /**
     * the administration servlet corresponding to this descriptor.
     * 
     * @return the administration servlet corresponding to this descriptor.
     */
    IAdminServlet getAdminServlet();

    /**
     * Returns the alias to use for the administration servlet corresponding to this descriptor.
     * 
     * @return the alias.
     */
    String getAlias();

    /**
     * Returns the administration servlet extension's fully qualified class name.
     * 
     * @return the fully qualified class name.
     */
    String getExtensionClassName();
}
