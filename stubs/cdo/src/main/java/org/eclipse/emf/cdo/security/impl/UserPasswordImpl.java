/* Stand-in for org.eclipse.emf.cdo.security.impl.UserPasswordImpl (CDO security model). */
package org.eclipse.emf.cdo.security.impl;

import org.eclipse.emf.cdo.internal.common.model.ModelObject;
import org.eclipse.emf.cdo.security.UserPassword;
import org.eclipse.emf.ecore.EClass;

public class UserPasswordImpl extends ModelObject implements UserPassword {
	public UserPasswordImpl(EClass eClass) {
		super(eClass);
	}

	@Override
	public String getEncrypted() {
		return (String) get("encrypted");
	}

	@Override
	public void setEncrypted(String encrypted) {
		set("encrypted", encrypted);
	}
}
