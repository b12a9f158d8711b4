/* Stand-in for org.eclipse.emf.cdo.security.Realm (CDO security model): the users and roles of a repository. */
package org.eclipse.emf.cdo.security;

import org.eclipse.emf.common.util.EList;

public interface Realm extends org.eclipse.emf.ecore.EObject {
	String getName();

	void setName(String name);

	EList<SecurityItem> getItems();

	EList<User> getAllUsers();

	EList<Role> getAllRoles();

	User getUser(String id);

	Role getRole(String id);

	User addUser(String id);

	User addUser(String id, String password);

	Role addRole(String id);
}
