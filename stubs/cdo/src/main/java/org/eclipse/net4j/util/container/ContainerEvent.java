/* Stand-in for org.eclipse.net4j.util.container.ContainerEvent (Net4j): one element added to or removed from a container. */
package org.eclipse.net4j.util.container;

import org.eclipse.net4j.util.event.IEvent;

public class ContainerEvent<E> implements IEvent {
	public enum Kind {
		ADDED, REMOVED
	}

	private final IContainer<E> container;

	private final Kind kind;

	private final E element;

	public ContainerEvent(IContainer<E> container, Kind kind, E element) {
		this.container = container;
		this.kind = kind;
		this.element = element;
	}

	@Override
	public IContainer<E> getSource() {
		return container;
	}

	public Kind getKind() {
		return kind;
	}

	public E getElement() {
		return element;
	}
}
