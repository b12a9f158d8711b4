/* Stand-in for org.eclipse.emf.cdo.security.impl.SecurityItemImpl (CDO security model). */
package org.eclipse.emf.cdo.security.impl;

import org.eclipse.emf.cdo.internal.common.model.ModelObject;
import org.eclipse.emf.cdo.security.Realm;
import org.eclipse.emf.cdo.security.SecurityItem;
import org.eclipse.emf.ecore.EClass;

public abstract class SecurityItemImpl extends ModelObject implements SecurityItem {
	protected SecurityItemImpl(EClass eClass) {
		super(eClass);
	}

	@Override
	public Realm getRealm() {
		return eContainer() instanceof Realm ? (Realm) eContainer() : null;
	}

	public String getId() {
		return (String) get("id");
	}

	public void setId(String id) {
		set("id", id);
	}

	@Override
	public String toString() {
		return eClass().getName() + " " + getId();
	}
}
