/* Stand-in for org.eclipse.emf.cdo.security.UserPassword (CDO security model). */
package org.eclipse.emf.cdo.security;

import org.eclipse.emf.ecore.EObject;

public interface UserPassword extends EObject {
	String getEncrypted();

	void setEncrypted(String encrypted);
}
