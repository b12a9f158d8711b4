/* Stand-in for org.eclipse.emf.cdo.server.CDOServerUtil (CDO): creates repositories and adds them to a container. */
package org.eclipse.emf.cdo.server;

import java.util.Map;

import org.eclipse.emf.cdo.internal.server.Repository;
import org.eclipse.emf.cdo.spi.server.Store;
import org.eclipse.net4j.util.container.IManagedContainer;
import org.eclipse.net4j.util.lifecycle.LifecycleUtil;

public final class CDOServerUtil {
	public static final String REPOSITORIES_PRODUCT_GROUP = "org.eclipse.emf.cdo.server.repositories";

	public static final String REPOSITORY_TYPE = "default";

	private CDOServerUtil() {
	}

	public static IRepository createRepository(String name, Store store, Map<String, String> properties) {
		return new Repository(name, store, properties);
	}

	/** Puts the repository into the container (product group "org.eclipse.emf.cdo.server.repositories", type "default",
	    its name as description) and activates it. */
	public static void addRepository(IManagedContainer container, IRepository repository) {
		container.putElement(REPOSITORIES_PRODUCT_GROUP, REPOSITORY_TYPE, repository.getName(), repository);
		LifecycleUtil.activate(repository);
	}
}
