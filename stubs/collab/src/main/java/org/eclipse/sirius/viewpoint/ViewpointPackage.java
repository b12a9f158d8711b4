/* Stand-in for org.eclipse.sirius.viewpoint.ViewpointPackage (Sirius): the viewpoint EPackage built in code (one
 * EClass DAnalysis), registered in the global EPackage registry (and by plugin.xml) so that resources load it. */
package org.eclipse.sirius.viewpoint;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

/** The viewpoint package. */
public final class ViewpointPackage {

	/**
	 * Sirius uses a different namespace URI, so representations files written by Sirius do not
	 * resolve to this package.
	 */
	public static final String eNS_URI = "http://www.eclipse.org/sirius/viewpoint/stand-in";

	/** The package, read by the org.eclipse.emf.ecore.generated_package extension. */
	public static final EPackage eINSTANCE = createPackage();

	private ViewpointPackage() {
	}

	private static EPackage createPackage() {
		EPackage ePackage = EcoreFactory.eINSTANCE.createEPackage();
		ePackage.setName("viewpoint");
		ePackage.setNsPrefix("viewpoint");
		ePackage.setNsURI(eNS_URI);
		EClass dAnalysis = EcoreFactory.eINSTANCE.createEClass();
		dAnalysis.setName("DAnalysis");
		dAnalysis.setInstanceClass(DAnalysis.class);
		ePackage.getEClassifiers().add(dAnalysis);
		ePackage.setEFactoryInstance(new Factory());
		EPackage.Registry.INSTANCE.put(eNS_URI, ePackage);
		return ePackage;
	}

	private static final class Factory extends EFactoryImpl implements ViewpointFactory {

		@Override
		public EObject create(EClass eClass) {
			if (!"DAnalysis".equals(eClass.getName())) {
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
			}
			return new DAnalysisImpl(eClass);
		}

		@Override
		public DAnalysis createDAnalysis() {
			return (DAnalysis) create((EClass) getEPackage().getEClassifier("DAnalysis"));
		}
	}

	private static final class DAnalysisImpl extends DynamicEObjectImpl implements DAnalysis {

		DAnalysisImpl(EClass eClass) {
			super(eClass);
		}
	}
}
