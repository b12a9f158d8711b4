/* Stand-in for org.eclipse.net4j.util.lifecycle.LifecycleException (Net4j): a failed (de)activation. */
package org.eclipse.net4j.util.lifecycle;

public class LifecycleException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public LifecycleException(String message, Throwable cause) {
		super(message, cause);
	}
}
