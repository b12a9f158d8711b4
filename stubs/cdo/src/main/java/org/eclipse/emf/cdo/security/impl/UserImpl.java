/* Stand-in for org.eclipse.emf.cdo.security.impl.UserImpl (CDO security model). */
package org.eclipse.emf.cdo.security.impl;

import java.util.Objects;
import java.util.stream.Stream;

import org.eclipse.emf.cdo.security.Access;
import org.eclipse.emf.cdo.security.Role;
import org.eclipse.emf.cdo.security.User;
import org.eclipse.emf.cdo.security.UserPassword;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

public class UserImpl extends SecurityItemImpl implements User {
	public UserImpl(EClass eClass) {
		super(eClass);
	}

	@Override
	public String getFirstName() {
		return (String) get("firstName");
	}

	@Override
	public void setFirstName(String firstName) {
		set("firstName", firstName);
	}

	@Override
	public String getLastName() {
		return (String) get("lastName");
	}

	@Override
	public void setLastName(String lastName) {
		set("lastName", lastName);
	}

	/** The label is derived: the first and last names, null if the user has none. */
	@Override
	public String getLabel() {
		String name = String.join(" ", Stream.of(getFirstName(), getLastName()).filter(Objects::nonNull).toArray(String[]::new));
		return name.isEmpty() ? null : name;
	}

	@Override
	public String getEmail() {
		return (String) get("email");
	}

	@Override
	public void setEmail(String email) {
		set("email", email);
	}

	@Override
	public Access getDefaultAccessOverride() {
		return (Access) get("defaultAccessOverride");
	}

	@Override
	public void setDefaultAccessOverride(Access access) {
		set("defaultAccessOverride", access);
	}

	@Override
	public EList<Role> getRoles() {
		return list("roles");
	}

	@Override
	public UserPassword getPassword() {
		return (UserPassword) get("password");
	}

	@Override
	public void setPassword(UserPassword password) {
		set("password", password);
	}
}
