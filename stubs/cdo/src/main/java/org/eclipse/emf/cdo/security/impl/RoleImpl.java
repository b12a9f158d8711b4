/* Stand-in for org.eclipse.emf.cdo.security.impl.RoleImpl (CDO security model). */
package org.eclipse.emf.cdo.security.impl;

import org.eclipse.emf.cdo.security.Permission;
import org.eclipse.emf.cdo.security.Role;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

public class RoleImpl extends SecurityItemImpl implements Role {
	public RoleImpl(EClass eClass) {
		super(eClass);
	}

	@Override
	public EList<Permission> getPermissions() {
		return list("permissions");
	}
}
