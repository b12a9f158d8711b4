/* Stand-in for org.eclipse.sirius.viewpoint.ViewpointFactory (Sirius): the factory of ViewpointPackage. */
package org.eclipse.sirius.viewpoint;

import org.eclipse.emf.ecore.EFactory;

/** Creates the objects of the viewpoint package. */
public interface ViewpointFactory extends EFactory {

	ViewpointFactory eINSTANCE = (ViewpointFactory) ViewpointPackage.eINSTANCE.getEFactoryInstance();

	/**
	 * Sirius declares many more creation methods.
	 */
	DAnalysis createDAnalysis();
}
