/* Stand-in for org.eclipse.emf.cdo.security.Role (CDO security model): named permissions given to users. */
package org.eclipse.emf.cdo.security;

import org.eclipse.emf.common.util.EList;

public interface Role extends SecurityItem {
	String getId();

	void setId(String id);

	EList<Permission> getPermissions();
}
