/* Stand-in helper (CDO): builds the EPackages of the CDO models (Eresource, security) in code. */
package org.eclipse.emf.cdo.internal.common.model;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EFactory;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;

public final class ModelBuilder {
	private static final EcoreFactory F = EcoreFactory.eINSTANCE;

	private ModelBuilder() {
	}

	public static EPackage ePackage(String name, String nsURI, EFactory factory) {
		EPackage p = F.createEPackage();
		p.setName(name);
		p.setNsPrefix(name);
		p.setNsURI(nsURI);
		p.setEFactoryInstance(factory);
		return p;
	}

	public static EClass eClass(EPackage p, String name, boolean isAbstract, EClass... superTypes) {
		EClass c = F.createEClass();
		c.setName(name);
		c.setAbstract(isAbstract);
		for (EClass superType : superTypes) {
			c.getESuperTypes().add(superType);
		}
		p.getEClassifiers().add(c);
		return c;
	}

	public static EAttribute attribute(EClass c, String name, EClassifier type) {
		EAttribute a = F.createEAttribute();
		a.setName(name);
		a.setEType(type);
		c.getEStructuralFeatures().add(a);
		return a;
	}

	public static EReference reference(EClass c, String name, EClass type, boolean containment, boolean many) {
		EReference r = F.createEReference();
		r.setName(name);
		r.setEType(type);
		r.setContainment(containment);
		r.setUpperBound(many ? -1 : 1);
		c.getEStructuralFeatures().add(r);
		return r;
	}
}
