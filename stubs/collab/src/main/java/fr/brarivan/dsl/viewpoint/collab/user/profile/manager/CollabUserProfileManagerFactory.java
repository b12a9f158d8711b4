/* Stand-in for fr.brarivan.dsl.viewpoint.collab.user.profile.manager.CollabUserProfileManagerFactory: the factory of
 * user profile security managers; the description (realmPath) is the path of the userprofile-config.properties file. */
package fr.brarivan.dsl.viewpoint.collab.user.profile.manager;

import java.io.IOException;

import org.eclipse.emf.cdo.server.spi.security.SecurityManagerFactory;
import org.eclipse.net4j.util.container.IManagedContainer;
import org.eclipse.net4j.util.factory.ProductCreationException;

/** Creates {@link CollabUserProfileManager}s with the container that created this factory. */
public class CollabUserProfileManagerFactory extends SecurityManagerFactory implements IManagedContainer.ContainerAware {

	/** The container, set by the container before creation. */
	protected IManagedContainer container;

	public CollabUserProfileManagerFactory(String type) {
		super(type);
	}

	@Override
	public void setManagedContainer(IManagedContainer container) {
		this.container = container;
	}

	@Override
	public Object create(String description) throws ProductCreationException {
		try {
			return createCollabUserProfileManager(CollabUserProfileManagerConfig.load(description));
		} catch (IOException e) {
			throw new ProductCreationException("The user profile configuration " + description + " could not be read", e);
		}
	}

	protected CollabUserProfileManager createCollabUserProfileManager(CollabUserProfileManagerConfig collabConfig) {
		return new CollabUserProfileManager(collabConfig, container);
	}
}
