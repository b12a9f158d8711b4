/* Stand-in for org.eclipse.emf.cdo.eresource.CDOResource (CDO): a resource of a repository; its contents hold model objects
   (the root resource's contents hold the top-level folders and resources). */
package org.eclipse.emf.cdo.eresource;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public interface CDOResource extends CDOResourceNode {
	EList<EObject> getContents();

	boolean isRoot();
}
