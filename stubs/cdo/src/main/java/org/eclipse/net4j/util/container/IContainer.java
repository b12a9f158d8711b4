/* Stand-in for org.eclipse.net4j.util.container.IContainer (Net4j): a notifier holding elements, firing ContainerEvents. */
package org.eclipse.net4j.util.container;

import org.eclipse.net4j.util.event.INotifier;

public interface IContainer<E> extends INotifier {
	E[] getElements();

	default boolean isEmpty() {
		return getElements().length == 0;
	}
}
