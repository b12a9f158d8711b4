/* Stand-in for org.eclipse.net4j.util.om.OSGiActivator (Net4j): BundleActivator keeping the context, with doStart/doStop hooks. */
package org.eclipse.net4j.util.om;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public abstract class OSGiActivator implements BundleActivator {
	private final OMBundle omBundle;

	protected BundleContext bundleContext;

	protected OSGiActivator(OMBundle omBundle) {
		this.omBundle = omBundle;
	}

	public OMBundle getOMBundle() {
		return omBundle;
	}

	@Override
	public final void start(BundleContext context) throws Exception {
		bundleContext = context;
		doStart();
	}

	@Override
	public final void stop(BundleContext context) throws Exception {
		try {
			doStop();
		} finally {
			bundleContext = null;
		}
	}

	protected void doStart() throws Exception {
	}

	protected void doStop() throws Exception {
	}
}
