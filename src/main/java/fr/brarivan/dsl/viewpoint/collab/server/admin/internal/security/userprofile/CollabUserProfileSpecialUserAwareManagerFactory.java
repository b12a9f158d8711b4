/*
 * Registers a user profile manager factory under the type collab_web_services that creates the
 * special-user aware manager. As a ContainerAware factory, it passes along the container it holds.
 */
package fr.brarivan.dsl.viewpoint.collab.server.admin.internal.security.userprofile;

import fr.brarivan.dsl.viewpoint.collab.user.profile.manager.CollabUserProfileManager;
import fr.brarivan.dsl.viewpoint.collab.user.profile.manager.CollabUserProfileManagerConfig;
import fr.brarivan.dsl.viewpoint.collab.user.profile.manager.CollabUserProfileManagerFactory;

import org.eclipse.net4j.util.container.IManagedContainer;

/**
 * The factory used to create a {@link CollabUserProfileSpecialUserAwareManager} with dependency injection.
 */
public class CollabUserProfileSpecialUserAwareManagerFactory extends CollabUserProfileManagerFactory implements IManagedContainer.ContainerAware {

	public final static String TYPE = "collab_web_services"; //$NON-NLS-1$

	/**
	 * Constructor.
	 */
	public CollabUserProfileSpecialUserAwareManagerFactory() {
		super(TYPE);
	}

	@Override
	protected CollabUserProfileManager createCollabUserProfileManager(CollabUserProfileManagerConfig collabConfig) {
		// Passes the inherited container field, so the manager is built with the same container
		// this factory was given.
		return new CollabUserProfileSpecialUserAwareManager(collabConfig, container);
	}

}
