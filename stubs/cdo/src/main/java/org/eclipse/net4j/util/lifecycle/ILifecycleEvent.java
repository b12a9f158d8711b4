/* Stand-in for org.eclipse.net4j.util.lifecycle.ILifecycleEvent (Net4j): fired after (de)activation. */
package org.eclipse.net4j.util.lifecycle;

import org.eclipse.net4j.util.event.IEvent;

public interface ILifecycleEvent extends IEvent {
	enum Kind {
		/**
		 * Net4j also has ABOUT_TO_ACTIVATE and ABOUT_TO_DEACTIVATE; this stub has neither.
		 */
		ACTIVATED, DEACTIVATED
	}

	Kind getKind();
}
