/* Stand-in for org.eclipse.net4j.util.om.trace.OMTracer (Net4j): a debug option of a bundle, on when the system property "<bundle>/<option>" is true. */
package org.eclipse.net4j.util.om.trace;

import org.slf4j.LoggerFactory;

public class OMTracer {
	private final String fullName;

	public OMTracer(String bundleID, String name) {
		fullName = bundleID + "/" + name;
	}

	public boolean isEnabled() {
		return Boolean.getBoolean(fullName);
	}

	public void trace(Class<?> context, String message) {
		LoggerFactory.getLogger(context).info("[{}] {}", fullName, message);
	}
}
