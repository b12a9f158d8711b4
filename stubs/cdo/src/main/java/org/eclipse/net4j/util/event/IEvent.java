/* Stand-in for org.eclipse.net4j.util.event.IEvent (Net4j): an event and its source. */
package org.eclipse.net4j.util.event;

public interface IEvent {
	INotifier getSource();
}
