/* Stand-in for org.eclipse.net4j.util.event.IListener (Net4j): receives the events of a notifier. */
package org.eclipse.net4j.util.event;

public interface IListener {
	void notifyEvent(IEvent event);
}
