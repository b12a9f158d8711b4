/* Stand-in for org.eclipse.emf.cdo.eresource.EresourcePackage (CDO): the Eresource model (resource nodes), built in code. */
package org.eclipse.emf.cdo.eresource;

import org.eclipse.emf.cdo.eresource.impl.CDOResourceFolderImpl;
import org.eclipse.emf.cdo.eresource.impl.CDOResourceImpl;
import org.eclipse.emf.cdo.internal.common.model.ModelBuilder;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

public final class EresourcePackage {
	public static final String eNS_URI = "http://www.eclipse.org/emf/CDO/Eresource/4.0.0";

	public static final EPackage eINSTANCE = ModelBuilder.ePackage("eresource", eNS_URI, new EFactoryImpl() {
		@Override
		public EObject create(EClass eClass) {
			// Any EClass other than CDOResource, even the abstract CDOResourceNode, yields a
			// folder in this stub, whereas a generated EMF factory throws IllegalArgumentException
			// for a class it cannot create.
			return eClass == Literals.CDO_RESOURCE ? new CDOResourceImpl() : new CDOResourceFolderImpl();
		}
	});

	private static final EClass NODE = ModelBuilder.eClass(eINSTANCE, "CDOResourceNode", true);

	private static final EAttribute NODE_NAME = ModelBuilder.attribute(NODE, "name", EcorePackage.Literals.ESTRING);

	private static final EClass FOLDER = ModelBuilder.eClass(eINSTANCE, "CDOResourceFolder", false, NODE);

	private static final EReference FOLDER_NODES = ModelBuilder.reference(FOLDER, "nodes", NODE, true, true);

	private static final EClass RESOURCE = ModelBuilder.eClass(eINSTANCE, "CDOResource", false, NODE);

	private static final EReference RESOURCE_CONTENTS = ModelBuilder.reference(RESOURCE, "contents", EcorePackage.Literals.EOBJECT, true, true);

	static {
		EPackage.Registry.INSTANCE.put(eNS_URI, eINSTANCE);
	}

	public interface Literals {
		EClass CDO_RESOURCE_NODE = NODE;

		EAttribute CDO_RESOURCE_NODE__NAME = NODE_NAME;

		EClass CDO_RESOURCE_FOLDER = FOLDER;

		EReference CDO_RESOURCE_FOLDER__NODES = FOLDER_NODES;

		EClass CDO_RESOURCE = RESOURCE;

		EReference CDO_RESOURCE__CONTENTS = RESOURCE_CONTENTS;
	}

	private EresourcePackage() {
	}
}
