/* Stand-in for org.eclipse.emf.cdo.security.impl.RealmImpl (CDO security model). */
package org.eclipse.emf.cdo.security.impl;

import org.eclipse.emf.cdo.internal.common.model.ModelObject;
import org.eclipse.emf.cdo.security.Realm;
import org.eclipse.emf.cdo.security.Role;
import org.eclipse.emf.cdo.security.SecurityFactory;
import org.eclipse.emf.cdo.security.SecurityItem;
import org.eclipse.emf.cdo.security.User;
import org.eclipse.emf.cdo.security.UserPassword;
import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

public class RealmImpl extends ModelObject implements Realm {
	public RealmImpl(EClass eClass) {
		super(eClass);
	}

	@Override
	public String getName() {
		return (String) get("name");
	}

	@Override
	public void setName(String name) {
		set("name", name);
	}

	@Override
	public EList<SecurityItem> getItems() {
		return list("items");
	}

	@Override
	public EList<User> getAllUsers() {
		return itemsOf(User.class);
	}

	@Override
	public EList<Role> getAllRoles() {
		return itemsOf(Role.class);
	}

	@Override
	public User getUser(String id) {
		return getAllUsers().stream().filter(u -> id != null && id.equals(u.getId())).findFirst().orElse(null);
	}

	@Override
	public Role getRole(String id) {
		return getAllRoles().stream().filter(r -> id != null && id.equals(r.getId())).findFirst().orElse(null);
	}

	@Override
	public User addUser(String id) {
		User user = SecurityFactory.eINSTANCE.createUser(id);
		getItems().add(user);
		return user;
	}

	@Override
	public User addUser(String id, String password) {
		User user = addUser(id);
		UserPassword userPassword = SecurityFactory.eINSTANCE.createUserPassword();
		userPassword.setEncrypted(password);
		user.setPassword(userPassword);
		return user;
	}

	@Override
	public Role addRole(String id) {
		Role role = SecurityFactory.eINSTANCE.createRole(id);
		getItems().add(role);
		return role;
	}

	private <T> EList<T> itemsOf(Class<T> type) {
		EList<T> result = new BasicEList<>();
		for (SecurityItem item : getItems()) {
			if (type.isInstance(item)) {
				result.add(type.cast(item));
			}
		}
		return result;
	}
}
