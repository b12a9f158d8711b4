/* Stand-in for org.eclipse.net4j.util.event.Notifier (Net4j): keeps listeners and fires events to them. */
package org.eclipse.net4j.util.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Notifier implements INotifier {
	private final List<IListener> listeners = new CopyOnWriteArrayList<>();

	@Override
	public void addListener(IListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeListener(IListener listener) {
		listeners.remove(listener);
	}

	public void fireEvent(IEvent event) {
		for (IListener listener : listeners) {
			listener.notifyEvent(event);
		}
	}
}
