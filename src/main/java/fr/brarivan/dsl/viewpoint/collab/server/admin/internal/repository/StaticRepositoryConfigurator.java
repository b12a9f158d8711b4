package fr.brarivan.dsl.viewpoint.collab.server.admin.internal.repository;

import org.eclipse.net4j.util.container.IManagedContainer;

/**
* A configurator for repositories, based on the {@link AbstractRepositoryConfigurator} implementation.
*
*/
public class StaticRepositoryConfigurator extends AbstractRepositoryConfigurator {

	/**
	 * Default Constructor.
	 * 
	 * @param container
	 *            - the {@link IManagedContainer} to use
	 */
	public StaticRepositoryConfigurator(IManagedContainer container) {
		// All behaviour comes from AbstractRepositoryConfigurator. This class only exposes a
		// public constructor taking the container.
		super(container);
	}

}
