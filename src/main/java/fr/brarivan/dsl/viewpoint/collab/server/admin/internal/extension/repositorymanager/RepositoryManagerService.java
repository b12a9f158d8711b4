package fr.brarivan.dsl.viewpoint.collab.server.admin.internal.extension.repositorymanager;

import fr.brarivan.dsl.viewpoint.collab.server.admin.api.IRepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.contribution.DefaultRepositoryManager;

import java.util.Objects;

import org.eclipse.emf.cdo.server.IRepository;

/**
 * A service that provides access to repository manager {@link IRepositoryManager}.
 */
public final class RepositoryManagerService {

	/**
	 * Holder enforces the singleton semantics and is loaded only when {@link RepositoryManagerService#getInstance()}
	 * is called.
	 */
	private static class RepositoryManagerServiceHolder {
	    /**
	     * The JVM initialises the holder class on first access, which makes creation lazy and
	     * thread-safe without locking.
	     */
	    private static final RepositoryManagerService INSTANCE = new RepositoryManagerService();
	}

	/**
	 * Private constructor to prevent instantiation.
	 */
	private RepositoryManagerService() {
		// Nothing
	}
	
	/**
	 * Access the one and only instance of the {@link RepositoryManagerService}.
	 * 
	 * @return the one and only instance of the {@link RepositoryManagerService}
	 */
	public static RepositoryManagerService getInstance() {
	    return RepositoryManagerServiceHolder.INSTANCE;
	}
	
	/**
	 * Returns the {@link IRepositoryManager} instance that is associated to the specified key parameter, or the
	 * default implementation if none can be provided.
	 * 
	 * @param key
	 *            the key used to retrieve the associated {@link IRepositoryManager}
	 * @return the {@link IRepositoryManager} associated to the specified key or the default implementation
	 */
	public IRepositoryManager getRepositoryManager(String key) {
		// An unknown key, including null, finds no descriptor and leads to the default manager.
		IRepositoryManager result = null;
		IRepositoryManagerDescriptor repositoryManagerDescriptor = RepositoryManagerDescriptorRegistry.getDescriptorFromKey(key);
		if (repositoryManagerDescriptor != null) {
			result = repositoryManagerDescriptor.getRepositoryManager();
		}
		
		// Reached both for an unknown key and for a descriptor whose manager could not be created;
		// a new DefaultRepositoryManager is built on every such call.
		if (result == null) {
			// We use the default implementation.
			result = new DefaultRepositoryManager();
		}
		return result;
	}
	

	/**
	 * Returns the manager of a running repository: among the registered managers that recognize its
	 * authentication, the most specific one (a manager extending another one that recognizes it wins), else
	 * the default implementation.
	 * 
	 * @param repository
	 *            a running repository
	 * @return the repository manager
	 */
	public IRepositoryManager getRepositoryManager(IRepository repository) {
		return RepositoryManagerDescriptorRegistry.getRegisteredExtensions().stream()
				.map(IRepositoryManagerDescriptor::getRepositoryManager).filter(Objects::nonNull)
				.filter(manager -> manager.canHandleAuthenticationType(repository))
				.reduce((first, second) -> first.getClass().isInstance(second) ? second : first)
				.orElseGet(DefaultRepositoryManager::new);
	}
}
