/* Stand-in for org.eclipse.emf.cdo.security.impl.ResourcePermissionImpl (CDO security model). */
package org.eclipse.emf.cdo.security.impl;

import org.eclipse.emf.cdo.internal.common.model.ModelObject;
import org.eclipse.emf.cdo.security.Access;
import org.eclipse.emf.cdo.security.ResourcePermission;
import org.eclipse.emf.ecore.EClass;

public class ResourcePermissionImpl extends ModelObject implements ResourcePermission {
	public ResourcePermissionImpl(EClass eClass) {
		super(eClass);
	}

	@Override
	public Access getAccess() {
		return (Access) get("access");
	}

	@Override
	public void setAccess(Access access) {
		set("access", access);
	}

	@Override
	public String getPattern() {
		return (String) get("pattern");
	}

	@Override
	public void setPattern(String pattern) {
		set("pattern", pattern);
	}

	@Override
	public boolean isApplicable(String resourcePath) {
		return getPattern() != null && resourcePath != null && resourcePath.matches(getPattern());
	}
}
