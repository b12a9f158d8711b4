/* Stand-in for fr.brarivan.dsl.viewpoint.collab.server.usermgmt.api.manager.CollabFileUserManagerFactory: the Net4j
 * factory of file user managers; the description is the path of the usermanager-config.properties file. */
package fr.brarivan.dsl.viewpoint.collab.server.usermgmt.api.manager;

import java.io.IOException;

import org.eclipse.net4j.util.factory.Factory;
import org.eclipse.net4j.util.factory.ProductCreationException;

/** Creates {@link CollabFileUserManager}s in the product group org.eclipse.net4j.userManagers. */
public class CollabFileUserManagerFactory extends Factory {

	public static final String PRODUCT_GROUP = "org.eclipse.net4j.userManagers";

	public CollabFileUserManagerFactory(String type) {
		super(PRODUCT_GROUP, type);
	}

	@Override
	public Object create(String description) throws ProductCreationException {
		try {
			return createCollabFileUserManager(CollabFileUserManagerConfig.load(description));
		} catch (IOException e) {
			throw new ProductCreationException("The user manager configuration " + description + " could not be read", e);
		}
	}

	protected CollabFileUserManager createCollabFileUserManager(CollabFileUserManagerConfig collabConfig) {
		return new CollabFileUserManager(collabConfig);
	}
}
