/*
 * Keeps the static descriptor registry in step with the repository manager extension point.
 * parseInitialContributions loads the contributions already present, added and removed mirror
 * later changes, and dispose detaches the listener and empties the registry. Only configuration
 * elements tagged repositoryManagerExtension are turned into descriptors, and each one is looked
 * up by its key through RepositoryManagerDescriptorRegistry.
 */
package fr.brarivan.dsl.viewpoint.collab.server.admin.internal.extension.repositorymanager;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IRegistryEventListener;
import org.eclipse.core.runtime.Platform;

/**
 * Listen for changes in the repositoryManagerExtension extension point.
 */
public class RepositoryManagerRegistryListener implements IRegistryEventListener {

	/** Repository manager extension point id. */
	public static final String REPOSITORY_MANAGER_EXTENSION_POINT = "fr.brarivan.dsl.viewpoint.collab.server.admin.repositoryManagerExtension"; //$NON-NLS-1$

	/** Repository manager tag extension. */
	public static final String REPOSITORY_MANAGER_TAG_EXTENSION = "repositoryManagerExtension"; //$NON-NLS-1$

	@Override
	public void added(IExtension[] extensions) {
        for (IExtension extension : extensions) {
        	parseExtension(extension);
        }
	}

	/**
	 * Parse the current extension point contributions.
	 */
	public void parseInitialContributions() {
        final IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();
        IExtensionPoint point = extensionRegistry.getExtensionPoint(REPOSITORY_MANAGER_EXTENSION_POINT);
        // Existing contributions go through the same parsing as dynamically added ones. Parsing an
        // extension twice therefore adds a second descriptor to the list, while the key map keeps
        // only the later one.
        for (final IExtension extension : point.getExtensions()) {
        	parseExtension(extension);
        }
	}

	@Override
	public void added(IExtensionPoint[] extensionPoints) {
		// Nothing to do
	}

	@Override
	public void removed(IExtension[] extensions) {
        for (IExtension extension : extensions) {
        	for (IConfigurationElement elem : extension.getConfigurationElements()) {
        		// Removal matches on the class attribute rather than on the extension id. Every
        		// registered descriptor with that class name is dropped, even one contributed by
        		// another extension.
        		if (REPOSITORY_MANAGER_TAG_EXTENSION.equals(elem.getName())) {
					String extensionClassName = elem.getAttribute(IRepositoryManagerDescriptor.REPOSITORY_MANAGER_CLASS_ATTRIBUTE);
					RepositoryManagerDescriptorRegistry.removeExtension(extensionClassName);
				}
        	}
        }
	}

	@Override
	public void removed(IExtensionPoint[] extensionPoints) {
		// Nothing to do
	}

	private void parseExtension(IExtension extension) {
		for (IConfigurationElement element : extension.getConfigurationElements()) {
			// Other element names inside the same extension are ignored.
			if (REPOSITORY_MANAGER_TAG_EXTENSION.equals(element.getName())) {
				RepositoryManagerDescriptorRegistry.addExtension(new RepositoryManagerDescriptor(element));
			}
		}
	}

	/**
	 * Dispose the repository manager extension listener.
	 */
	public void dispose() {
		final IExtensionRegistry registry = Platform.getExtensionRegistry();
		// The listener is removed before the registry is cleared, so no later added or removed
		// callback can write into the emptied registry.
		registry.removeListener(this);
		RepositoryManagerDescriptorRegistry.clearRegistry();
	}
	
}
