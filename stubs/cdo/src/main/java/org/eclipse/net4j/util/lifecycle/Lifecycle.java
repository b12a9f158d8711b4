/* Stand-in for org.eclipse.net4j.util.lifecycle.Lifecycle (Net4j): base of activatable objects with doActivate/doDeactivate hooks. */
package org.eclipse.net4j.util.lifecycle;

import org.eclipse.net4j.util.event.INotifier;
import org.eclipse.net4j.util.event.Notifier;

public class Lifecycle extends Notifier implements ILifecycle {
	private volatile boolean active;

	@Override
	public synchronized void activate() {
		if (active) {
			return;
		}
		try {
			doBeforeActivate();
			doActivate();
			active = true;
		} catch (RuntimeException e) {
			safeDeactivate();
			throw e;
		} catch (Exception e) {
			safeDeactivate();
			throw new LifecycleException("Activation of " + this + " failed", e);
		}
		// Only ACTIVATED and DEACTIVATED are fired in this stub, while Net4j's Lifecycle also
		// fires ABOUT_TO_ACTIVATE and ABOUT_TO_DEACTIVATE before calling the doActivate and
		// doDeactivate hooks.
		fireEvent(new Event(ILifecycleEvent.Kind.ACTIVATED));
	}

	@Override
	public synchronized void deactivate() {
		if (!active) {
			return;
		}
		active = false;
		try {
			doDeactivate();
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new LifecycleException("Deactivation of " + this + " failed", e);
		} finally {
			fireEvent(new Event(ILifecycleEvent.Kind.DEACTIVATED));
		}
	}

	private void safeDeactivate() {
		try {
			doDeactivate();
		} catch (Exception ignored) {
			// the activation error is the one reported
		}
	}

	@Override
	public boolean isActive() {
		return active;
	}

	protected void checkActive() {
		if (!active) {
			throw new IllegalStateException("Not active: " + this);
		}
	}

	protected void doBeforeActivate() throws Exception {
	}

	protected void doActivate() throws Exception {
	}

	protected void doDeactivate() throws Exception {
	}

	private final class Event implements ILifecycleEvent {
		private final Kind kind;

		Event(Kind kind) {
			this.kind = kind;
		}

		@Override
		public INotifier getSource() {
			return Lifecycle.this;
		}

		@Override
		public Kind getKind() {
			return kind;
		}
	}
}
