/* Stand-in for org.eclipse.emf.cdo.security.SecurityFactory (CDO security model): creates the security objects. */
package org.eclipse.emf.cdo.security;

import org.eclipse.emf.cdo.security.impl.RealmImpl;
import org.eclipse.emf.cdo.security.impl.ResourcePermissionImpl;
import org.eclipse.emf.cdo.security.impl.RoleImpl;
import org.eclipse.emf.cdo.security.impl.UserImpl;
import org.eclipse.emf.cdo.security.impl.UserPasswordImpl;
import org.eclipse.emf.common.util.Enumerator;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

public class SecurityFactory extends EFactoryImpl {
	public static final SecurityFactory eINSTANCE = new SecurityFactory();

	SecurityFactory() {
	}

	@Override
	public EObject create(EClass eClass) {
		switch (eClass.getName()) {
		case "Realm":
			return new RealmImpl(eClass);
		case "Role":
			return new RoleImpl(eClass);
		case "User":
			return new UserImpl(eClass);
		case "UserPassword":
			return new UserPasswordImpl(eClass);
		case "ResourcePermission":
			return new ResourcePermissionImpl(eClass);
		default:
			throw new IllegalArgumentException("Not a concrete security class: " + eClass.getName());
		}
	}

	@Override
	public Object createFromString(EDataType eDataType, String value) {
		return eDataType == SecurityPackage.ACCESS ? (value == null ? null : Access.valueOf(value)) : super.createFromString(eDataType, value);
	}

	@Override
	public String convertToString(EDataType eDataType, Object value) {
		return value instanceof Enumerator ? ((Enumerator) value).getLiteral() : super.convertToString(eDataType, value);
	}

	public Realm createRealm() {
		return (Realm) create(SecurityPackage.REALM);
	}

	public User createUser() {
		return (User) create(SecurityPackage.USER);
	}

	public User createUser(String id) {
		User user = createUser();
		user.setId(id);
		return user;
	}

	public Role createRole() {
		return (Role) create(SecurityPackage.ROLE);
	}

	public Role createRole(String id) {
		Role role = createRole();
		role.setId(id);
		return role;
	}

	public UserPassword createUserPassword() {
		return (UserPassword) create(SecurityPackage.USER_PASSWORD);
	}

	public ResourcePermission createResourcePermission() {
		return (ResourcePermission) create(SecurityPackage.RESOURCE_PERMISSION);
	}

	public ResourcePermission createResourcePermission(String pattern, Access access) {
		ResourcePermission permission = createResourcePermission();
		permission.setPattern(pattern);
		permission.setAccess(access);
		return permission;
	}
}
