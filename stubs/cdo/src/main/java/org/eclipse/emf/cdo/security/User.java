/* Stand-in for org.eclipse.emf.cdo.security.User (CDO security model). */
package org.eclipse.emf.cdo.security;

import org.eclipse.emf.common.util.EList;

public interface User extends SecurityItem {
	String getId();

	void setId(String id);

	String getFirstName();

	void setFirstName(String firstName);

	String getLastName();

	void setLastName(String lastName);

	String getLabel();

	String getEmail();

	void setEmail(String email);

	Access getDefaultAccessOverride();

	void setDefaultAccessOverride(Access access);

	EList<Role> getRoles();

	UserPassword getPassword();

	void setPassword(UserPassword password);
}
