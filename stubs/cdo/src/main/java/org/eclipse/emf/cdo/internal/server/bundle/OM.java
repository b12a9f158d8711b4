/* Stand-in for org.eclipse.emf.cdo.internal.server.bundle.OM (CDO server): the server bundle's logger and debug options. */
package org.eclipse.emf.cdo.internal.server.bundle;

import org.eclipse.net4j.util.om.OMBundle;
import org.eclipse.net4j.util.om.OMPlatform;
import org.eclipse.net4j.util.om.log.OMLogger;
import org.eclipse.net4j.util.om.trace.OMTracer;

public abstract class OM {
	public static final String BUNDLE_ID = "org.eclipse.emf.cdo.server";

	public static final OMBundle BUNDLE = OMPlatform.INSTANCE.bundle(BUNDLE_ID, OM.class);

	public static final OMTracer DEBUG_REPOSITORY = BUNDLE.tracer("debug.repository");

	public static final OMLogger LOG = BUNDLE.logger();

	private OM() {
	}
}
