/* Stand-in for org.eclipse.emf.cdo.eresource.CDOResourceFolder (CDO): a folder of resources and folders. */
package org.eclipse.emf.cdo.eresource;

import org.eclipse.emf.common.util.EList;

public interface CDOResourceFolder extends CDOResourceNode {
	EList<CDOResourceNode> getNodes();

	CDOResource addResource(String name);

	CDOResourceFolder addResourceFolder(String name);
}
