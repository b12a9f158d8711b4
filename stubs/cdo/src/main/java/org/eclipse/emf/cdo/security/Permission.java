/* Stand-in for org.eclipse.emf.cdo.security.Permission (CDO security model). */
package org.eclipse.emf.cdo.security;

import org.eclipse.emf.ecore.EObject;

public interface Permission extends EObject {
	Access getAccess();

	void setAccess(Access access);

	/** Whether this permission covers the resource node of this path. */
	boolean isApplicable(String resourcePath);
}
