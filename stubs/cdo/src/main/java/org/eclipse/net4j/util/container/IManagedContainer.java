/* Stand-in for org.eclipse.net4j.util.container.IManagedContainer (Net4j): elements keyed by (product group, factory type, description), created by factories. */
package org.eclipse.net4j.util.container;

import org.eclipse.net4j.util.factory.IFactory;
import org.eclipse.net4j.util.lifecycle.ILifecycle;

public interface IManagedContainer extends IContainer<Object>, ILifecycle {
	/** Factories implementing this get the container that creates them. */
	interface ContainerAware {
		void setManagedContainer(IManagedContainer container);
	}

	void registerFactory(IFactory factory);

	/** @throws IllegalStateException when no factory has this product group and type. */
	IFactory getFactory(String productGroup, String factoryType);

	Object[] getElements(String productGroup);

	Object[] getElements(String productGroup, String factoryType);

	/** Returns the cached element or creates, activates and caches it. */
	Object getElement(String productGroup, String factoryType, String description);

	Object putElement(String productGroup, String factoryType, String description, Object element);

	Object removeElement(String productGroup, String factoryType, String description);

	/** Product group, factory type and description of an element, or null. */
	String[] getElementKey(Object element);
}
