/* Stand-in for org.eclipse.net4j.util.container.Container (Net4j): lifecycle base of containers, firing added/removed events. */
package org.eclipse.net4j.util.container;

import org.eclipse.net4j.util.lifecycle.Lifecycle;

public abstract class Container<E> extends Lifecycle implements IContainer<E> {
	protected void fireElementAddedEvent(E element) {
		fireEvent(new ContainerEvent<>(this, ContainerEvent.Kind.ADDED, element));
	}

	protected void fireElementRemovedEvent(E element) {
		fireEvent(new ContainerEvent<>(this, ContainerEvent.Kind.REMOVED, element));
	}
}
