/*
 * Registers a collab file user manager factory under the type collab_file_web_services. It makes
 * that factory produce the special-user aware manager instead of the plain one, while reusing the
 * parent's configuration handling.
 */
package fr.brarivan.dsl.viewpoint.collab.server.admin.internal.security.usermgmt;

import fr.brarivan.dsl.viewpoint.collab.server.usermgmt.api.manager.CollabFileUserManager;
import fr.brarivan.dsl.viewpoint.collab.server.usermgmt.api.manager.CollabFileUserManagerConfig;
import fr.brarivan.dsl.viewpoint.collab.server.usermgmt.api.manager.CollabFileUserManagerFactory;

import org.eclipse.net4j.util.factory.IFactory;

/**
 * {@link IFactory} used to create instances of {@link CollabFileUserManagerSpecialUserAwareManager}.
 */
public class CollabFileUserManagerSpecialUserAwareManagerFactory extends CollabFileUserManagerFactory implements IFactory {

	public final static String TYPE = "collab_file_web_services"; //$NON-NLS-1$

	/**
	 * Constructor.
	 */
	public CollabFileUserManagerSpecialUserAwareManagerFactory() {
		super(TYPE);
	}

	@Override
	protected CollabFileUserManager createCollabFileUserManager(CollabFileUserManagerConfig collabConfig) {
		// The parent builds the configuration; only the class of the created manager differs.
		return new CollabFileUserManagerSpecialUserAwareManager(collabConfig);
	}

}
