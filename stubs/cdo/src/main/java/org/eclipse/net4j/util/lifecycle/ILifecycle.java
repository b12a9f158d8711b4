/* Stand-in for org.eclipse.net4j.util.lifecycle.ILifecycle (Net4j): an activatable object. */
package org.eclipse.net4j.util.lifecycle;

import org.eclipse.net4j.util.event.INotifier;

public interface ILifecycle extends INotifier {
	void activate();

	/**
	 * Net4j returns a deactivation failure as an Exception; this stub returns nothing and throws
	 * it.
	 */
	void deactivate();

	boolean isActive();
}
