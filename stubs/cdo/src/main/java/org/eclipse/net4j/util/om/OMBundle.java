/* Stand-in for org.eclipse.net4j.util.om.OMBundle (Net4j): a bundle's id, logger and tracers. */
package org.eclipse.net4j.util.om;

import org.eclipse.net4j.util.om.log.OMLogger;
import org.eclipse.net4j.util.om.trace.OMTracer;

public class OMBundle {
	private final String bundleID;

	private final OMLogger logger;

	OMBundle(String bundleID) {
		this.bundleID = bundleID;
		logger = new OMLogger(bundleID);
	}

	public String getBundleID() {
		return bundleID;
	}

	public OMLogger logger() {
		return logger;
	}

	public OMTracer tracer(String name) {
		return new OMTracer(bundleID, name);
	}
}
