/* Stand-in for org.eclipse.sirius.viewpoint.DAnalysis (Sirius): the analysis held by a project's
 * representations.aird resource, a plain EMF object of ViewpointPackage. */
package org.eclipse.sirius.viewpoint;

import org.eclipse.emf.ecore.EObject;

/** The root object of a representations file. */
public interface DAnalysis extends EObject {
}
