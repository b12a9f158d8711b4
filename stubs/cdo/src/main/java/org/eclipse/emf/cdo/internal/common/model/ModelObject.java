/* Stand-in helper (CDO): base of the EMF objects of the CDO models built in code, with feature access by name. */
package org.eclipse.emf.cdo.internal.common.model;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

public class ModelObject extends DynamicEObjectImpl {
	protected ModelObject(EClass eClass) {
		super(eClass);
	}

	protected Object get(String feature) {
		return eGet(eClass().getEStructuralFeature(feature));
	}

	protected void set(String feature, Object value) {
		eSet(eClass().getEStructuralFeature(feature), value);
	}

	@SuppressWarnings("unchecked")
	protected <T> EList<T> list(String feature) {
		return (EList<T>) get(feature);
	}
}
