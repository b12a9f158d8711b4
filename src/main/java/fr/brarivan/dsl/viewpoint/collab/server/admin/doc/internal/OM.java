package fr.brarivan.dsl.viewpoint.collab.server.admin.doc.internal;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * Object Management class of the documentation: the <code>doc/</code> and <code>openapi/</code> folders ship in the
 * administration server's bundle.
 */
public abstract class OM {

	/**
	 * Access to the bundle holding the documentation.
	 */
	public static class Activator {

		/**
		 * @return the context of the bundle holding the documentation
		 */
		public static BundleContext getBundleContext() {
			// FrameworkUtil.getBundle gives null when OM was not loaded from a bundle, and then
			// this call throws NullPointerException.
			return FrameworkUtil.getBundle(OM.class).getBundleContext();
		}
	}
}
