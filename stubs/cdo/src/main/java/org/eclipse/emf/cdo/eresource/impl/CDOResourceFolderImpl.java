/* Stand-in for org.eclipse.emf.cdo.eresource.impl.CDOResourceFolderImpl (CDO). */
package org.eclipse.emf.cdo.eresource.impl;

import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.cdo.eresource.CDOResourceFolder;
import org.eclipse.emf.cdo.eresource.CDOResourceNode;
import org.eclipse.emf.cdo.eresource.EresourcePackage;
import org.eclipse.emf.common.util.EList;

public class CDOResourceFolderImpl extends CDOResourceNodeImpl implements CDOResourceFolder {
	public CDOResourceFolderImpl() {
		super(EresourcePackage.Literals.CDO_RESOURCE_FOLDER);
	}

	@Override
	@SuppressWarnings("unchecked")
	public EList<CDOResourceNode> getNodes() {
		return (EList<CDOResourceNode>) eGet(EresourcePackage.Literals.CDO_RESOURCE_FOLDER__NODES);
	}

	@Override
	public CDOResource addResource(String name) {
		CDOResourceImpl resource = new CDOResourceImpl();
		resource.setName(name);
		getNodes().add(resource);
		return resource;
	}

	@Override
	public CDOResourceFolder addResourceFolder(String name) {
		CDOResourceFolderImpl folder = new CDOResourceFolderImpl();
		folder.setName(name);
		getNodes().add(folder);
		return folder;
	}
}
