/* Stand-in for org.eclipse.net4j.util.lifecycle.LifecycleUtil (Net4j): (de)activates objects that are lifecycles. */
package org.eclipse.net4j.util.lifecycle;

public final class LifecycleUtil {
	private LifecycleUtil() {
	}

	public static void activate(Object object) {
		if (object instanceof ILifecycle) {
			((ILifecycle) object).activate();
		}
	}

	public static void deactivate(Object object) {
		// Net4j returns the deactivation failure; this stub lets it propagate.
		if (object instanceof ILifecycle) {
			((ILifecycle) object).deactivate();
		}
	}

	public static boolean isActive(Object object) {
		return object instanceof ILifecycle ? ((ILifecycle) object).isActive() : object != null;
	}
}
