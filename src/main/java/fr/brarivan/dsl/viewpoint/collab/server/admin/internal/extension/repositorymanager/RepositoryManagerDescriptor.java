package fr.brarivan.dsl.viewpoint.collab.server.admin.internal.extension.repositorymanager;

import fr.brarivan.dsl.viewpoint.collab.server.admin.api.IRepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.OM;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.net4j.util.om.log.OMLogger;

/**
 * Will be used by the registry to store the repository manager extension.
 */
public class RepositoryManagerDescriptor implements IRepositoryManagerDescriptor {

	/** The id of the repository manager. Cannot be {@code null}. */
	protected String id;

	/** The key of the repository manager. Cannot be {@code null}. */
	protected String keyValue;

	/** The extension class name defined in the extension. Cannot be {@code null}. */
	private final String extensionClassName;
	
	/** The configuration element of the extension. */
	private IConfigurationElement element;
	
	/**
	 * Construction of a RepositoryManagerDescriptor.
	 * 
	 * @param configuration
	 *            the configuration element of the extension
	 */
	public RepositoryManagerDescriptor(IConfigurationElement configuration) {
		// The id comes from the declaring extension, not from the element's own "id" attribute, so
		// every element of one extension shares the same id.
		this.id = configuration.getDeclaringExtension().getUniqueIdentifier();
		this.keyValue = configuration.getAttribute(REPOSITORY_MANAGER_KEY_ATTRIBUTE);
		this.extensionClassName = configuration.getAttribute(REPOSITORY_MANAGER_CLASS_ATTRIBUTE);
		this.element = configuration;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public IRepositoryManager getRepositoryManager() {
		IRepositoryManager repositoryManager = null;
		// Outside a running platform no instance is created and null is returned;
		// RepositoryManagerService then falls back to the default manager.
		if (Platform.isRunning()) {
			try {
				// Each call creates a new instance from the "class" attribute; nothing is cached
				// here.
				repositoryManager = (IRepositoryManager) this.element.createExecutableExtension(REPOSITORY_MANAGER_CLASS_ATTRIBUTE);
			} catch (CoreException e) {
				// A load failure is logged rather than thrown, so the caller only sees null.
				OM.LOG.log(OMLogger.Level.ERROR, String.format("Error while loading the extension %1$s",
						element.getDeclaringExtension().getUniqueIdentifier()), e);
			}
		}
		return repositoryManager;
	}

	@Override
	public String getExtensionClassName() {
		return extensionClassName;
	}

	@Override
	public String getKeyValue() {
		return keyValue;
	}
	
	
}
