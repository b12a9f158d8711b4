/* Stand-in for org.eclipse.net4j.util.event.INotifier (Net4j): something listeners can observe. */
package org.eclipse.net4j.util.event;

public interface INotifier {
	void addListener(IListener listener);

	void removeListener(IListener listener);
}
