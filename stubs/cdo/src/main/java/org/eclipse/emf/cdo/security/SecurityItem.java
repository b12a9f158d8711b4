/* Stand-in for org.eclipse.emf.cdo.security.SecurityItem (CDO security model): an item of a realm. */
package org.eclipse.emf.cdo.security;

import org.eclipse.emf.ecore.EObject;

public interface SecurityItem extends EObject {
	Realm getRealm();
}
