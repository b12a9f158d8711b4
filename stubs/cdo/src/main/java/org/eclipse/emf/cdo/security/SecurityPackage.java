/* Stand-in for org.eclipse.emf.cdo.security.SecurityPackage (CDO security model): the model built in code. */
package org.eclipse.emf.cdo.security;

import static org.eclipse.emf.cdo.internal.common.model.ModelBuilder.attribute;
import static org.eclipse.emf.cdo.internal.common.model.ModelBuilder.eClass;
import static org.eclipse.emf.cdo.internal.common.model.ModelBuilder.reference;

import org.eclipse.emf.cdo.internal.common.model.ModelBuilder;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EEnumLiteral;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;

public final class SecurityPackage {
	public static final String eNS_URI = "http://www.eclipse.org/emf/CDO/security/4.1.0";

	public static final EPackage eINSTANCE = ModelBuilder.ePackage("security", eNS_URI, SecurityFactory.eINSTANCE);

	static final EEnum ACCESS = EcoreFactory.eINSTANCE.createEEnum();

	static final EClass SECURITY_ITEM = eClass(eINSTANCE, "SecurityItem", true);

	static final EClass REALM = eClass(eINSTANCE, "Realm", false);

	static final EClass ROLE = eClass(eINSTANCE, "Role", false, SECURITY_ITEM);

	static final EClass USER = eClass(eINSTANCE, "User", false, SECURITY_ITEM);

	static final EClass USER_PASSWORD = eClass(eINSTANCE, "UserPassword", false);

	static final EClass PERMISSION = eClass(eINSTANCE, "Permission", true);

	static final EClass RESOURCE_PERMISSION = eClass(eINSTANCE, "ResourcePermission", false, PERMISSION);

	static {
		ACCESS.setName("Access");
		ACCESS.setInstanceClass(Access.class);
		for (Access access : Access.values()) {
			EEnumLiteral literal = EcoreFactory.eINSTANCE.createEEnumLiteral();
			literal.setName(access.getName());
			literal.setValue(access.getValue());
			literal.setInstance(access);
			ACCESS.getELiterals().add(literal);
		}
		eINSTANCE.getEClassifiers().add(ACCESS);
		EDataType string = EcorePackage.Literals.ESTRING;
		attribute(REALM, "name", string);
		reference(REALM, "items", SECURITY_ITEM, true, true);
		attribute(ROLE, "id", string);
		reference(ROLE, "permissions", PERMISSION, true, true);
		attribute(USER, "id", string);
		attribute(USER, "firstName", string);
		attribute(USER, "lastName", string);
		attribute(USER, "email", string);
		attribute(USER, "defaultAccessOverride", ACCESS);
		reference(USER, "roles", ROLE, false, true);
		reference(USER, "password", USER_PASSWORD, true, false);
		attribute(USER_PASSWORD, "encrypted", string);
		attribute(PERMISSION, "access", ACCESS);
		attribute(RESOURCE_PERMISSION, "pattern", string);
		EPackage.Registry.INSTANCE.put(eNS_URI, eINSTANCE);
	}

	private SecurityPackage() {
	}
}
