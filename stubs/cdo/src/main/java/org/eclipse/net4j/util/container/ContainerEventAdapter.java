/* Stand-in for org.eclipse.net4j.util.container.ContainerEventAdapter (Net4j): dispatches container events to onAdded/onRemoved. */
package org.eclipse.net4j.util.container;

import org.eclipse.net4j.util.event.IEvent;
import org.eclipse.net4j.util.event.IListener;

public class ContainerEventAdapter<E> implements IListener {
	public ContainerEventAdapter() {
	}

	/** The flag of the Net4j signature is accepted; events are delivered the same way. */
	public ContainerEventAdapter(boolean ignored) {
	}

	@Override
	@SuppressWarnings("unchecked")
	public void notifyEvent(IEvent event) {
		if (event instanceof ContainerEvent) {
			ContainerEvent<E> e = (ContainerEvent<E>) event;
			if (e.getKind() == ContainerEvent.Kind.ADDED) {
				onAdded(e.getSource(), e.getElement());
			} else {
				onRemoved(e.getSource(), e.getElement());
			}
		}
	}

	protected void onAdded(IContainer<E> container, E element) {
	}

	protected void onRemoved(IContainer<E> container, E element) {
	}
}
