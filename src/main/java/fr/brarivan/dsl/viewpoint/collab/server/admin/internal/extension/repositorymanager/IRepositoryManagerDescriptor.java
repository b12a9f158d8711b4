package fr.brarivan.dsl.viewpoint.collab.server.admin.internal.extension.repositorymanager;

import fr.brarivan.dsl.viewpoint.collab.server.admin.api.IRepositoryManager;

/**
 * Interface used to access the extension point information.
 */
public interface IRepositoryManagerDescriptor {
	
	/** The extension repositoryManagerExtension id attribute name. */
	String REPOSITORY_MANAGER_ID_ATTRIBUTE = "id"; //$NON-NLS-1$
	
	/** The extension repositoryManagerExtension key attribute name. */
	String REPOSITORY_MANAGER_KEY_ATTRIBUTE = "key"; //$NON-NLS-1$
	
	/** The extension repositoryManagerExtension class attribute name. */
	String REPOSITORY_MANAGER_CLASS_ATTRIBUTE = "class"; //$NON-NLS-1$

	/**
	 * Returns the id of the repository manager.
	 * 
	 * @return the id of the repository manager
	 */
	String getId();
	
	/**
	 * Return an instance of the repository manager.
	 * 
	 * @return an instance of the repository manager
	 */
	IRepositoryManager getRepositoryManager();
	
	/**
	 * Return class name of the repository manager.
	 * 
	 * @return the class name of the repository manager
	 */
	String getExtensionClassName();
	
	/**
	 * Return the key value defined in the extension.
	 * 
	 * @return the key value
	 */
	String getKeyValue();
}
