/* Stand-in for org.eclipse.emf.cdo.eresource.CDOResourceNode (CDO): a named folder or resource of a repository. */
package org.eclipse.emf.cdo.eresource;

import org.eclipse.emf.ecore.EObject;

public interface CDOResourceNode extends EObject {
	String getName();

	void setName(String name);

	/** The absolute path, e.g. "/P1/representations.aird"; "/" for the root resource. */
	String getPath();

	/** The containing folder, or null at the top level. */
	CDOResourceFolder getFolder();
}
