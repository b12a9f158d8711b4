/* Stand-in for org.eclipse.emf.cdo.eresource.impl.CDOResourceImpl (CDO). */
package org.eclipse.emf.cdo.eresource.impl;

import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.cdo.eresource.EresourcePackage;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public class CDOResourceImpl extends CDOResourceNodeImpl implements CDOResource {
	public CDOResourceImpl() {
		super(EresourcePackage.Literals.CDO_RESOURCE);
	}

	@Override
	@SuppressWarnings("unchecked")
	public EList<EObject> getContents() {
		return (EList<EObject>) eGet(EresourcePackage.Literals.CDO_RESOURCE__CONTENTS);
	}

	/** The root resource is the one with the empty name that nothing contains. */
	@Override
	public boolean isRoot() {
		return eContainer() == null && "".equals(getName());
	}
}
