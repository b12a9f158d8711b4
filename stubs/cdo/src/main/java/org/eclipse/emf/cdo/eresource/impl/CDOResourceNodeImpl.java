/* Stand-in for org.eclipse.emf.cdo.eresource.impl.CDOResourceNodeImpl (CDO). */
package org.eclipse.emf.cdo.eresource.impl;

import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.cdo.eresource.CDOResourceFolder;
import org.eclipse.emf.cdo.eresource.CDOResourceNode;
import org.eclipse.emf.cdo.eresource.EresourcePackage;
import org.eclipse.emf.cdo.internal.common.model.ModelObject;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

public abstract class CDOResourceNodeImpl extends ModelObject implements CDOResourceNode {
	protected CDOResourceNodeImpl(EClass eClass) {
		super(eClass);
	}

	@Override
	public String getName() {
		return (String) eGet(EresourcePackage.Literals.CDO_RESOURCE_NODE__NAME);
	}

	@Override
	public void setName(String name) {
		eSet(EresourcePackage.Literals.CDO_RESOURCE_NODE__NAME, name);
	}

	@Override
	public CDOResourceFolder getFolder() {
		EObject container = eContainer();
		return container instanceof CDOResourceFolder ? (CDOResourceFolder) container : null;
	}

	@Override
	public String getPath() {
		EObject container = eContainer();
		if (container instanceof CDOResourceNode) {
			String parent = ((CDOResourceNode) container).getPath();
			return (parent.endsWith("/") ? parent : parent + "/") + getName();
		}
		return this instanceof CDOResource && ((CDOResource) this).isRoot() ? "/" : "/" + getName();
	}

	@Override
	public String toString() {
		return eClass().getName() + "@" + getPath();
	}
}
