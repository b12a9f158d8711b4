/* Stand-in for org.eclipse.emf.cdo.internal.common.revision.CDORevisionImpl (CDO): the committed state of an object,
   references given as CDOIDs. */
package org.eclipse.emf.cdo.internal.server;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.cdo.common.id.CDOID;
import org.eclipse.emf.cdo.common.id.CDOIDUtil;
import org.eclipse.emf.cdo.common.revision.CDOList;
import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.cdo.eresource.CDOResourceFolder;
import org.eclipse.emf.cdo.eresource.CDOResourceNode;
import org.eclipse.emf.cdo.spi.common.revision.InternalCDORevision;
import org.eclipse.emf.cdo.spi.server.Store;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;

public class Revision implements InternalCDORevision {
	private final Store store;

	private final EObject object;

	private final long id;

	private final int version;

	public Revision(Store store, EObject object, long id, int version) {
		this.store = store;
		this.object = object;
		this.id = id;
		this.version = version;
	}

	@Override
	public CDOID getID() {
		return CDOIDUtil.createLong(id);
	}

	@Override
	public int getVersion() {
		return version;
	}

	@Override
	public EClass getEClass() {
		return object.eClass();
	}

	@Override
	public Object getValue(EStructuralFeature feature) {
		// This stub reads the live object, so later changes show through, whereas a CDO revision
		// holds its own copy of the values.
		Object value = object.eGet(feature);
		if (!(feature instanceof EReference)) {
			return value;
		}
		if (feature.isMany()) {
			IDList list = new IDList();
			for (Object target : (List<?>) value) {
				list.add(idOf((EObject) target));
			}
			return list;
		}
		return value == null ? null : idOf((EObject) value);
	}

	private CDOID idOf(EObject target) {
		Long targetID = store.getID(target);
		return targetID == null ? null : CDOIDUtil.createLong(targetID);
	}

	@Override
	public boolean isResourceNode() {
		return object instanceof CDOResourceNode;
	}

	@Override
	public boolean isResourceFolder() {
		return object instanceof CDOResourceFolder;
	}

	@Override
	public boolean isResource() {
		return object instanceof CDOResource;
	}

	@Override
	public String toString() {
		return object.eClass().getName() + "@OID" + id + "v" + version;
	}

	private static final class IDList extends ArrayList<Object> implements CDOList {
		private static final long serialVersionUID = 1L;
	}
}
