/* Stand-in for org.eclipse.emf.internal.cdo.transaction.CDOTransactionImpl (CDO): works on a copy of the committed
   content; commit hands the copy to the repository under the session's user. When the repository has a security manager,
   each change is checked at once and refused with a NoPermissionException if the user may not write there. */
package org.eclipse.emf.cdo.internal.server;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.cdo.common.commit.CDOCommitInfo;
import org.eclipse.emf.cdo.common.security.NoPermissionException;
import org.eclipse.emf.cdo.common.util.CDOResourceNodeNotFoundException;
import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.cdo.eresource.CDOResourceFolder;
import org.eclipse.emf.cdo.eresource.CDOResourceNode;
import org.eclipse.emf.cdo.eresource.impl.CDOResourceFolderImpl;
import org.eclipse.emf.cdo.eresource.impl.CDOResourceImpl;
import org.eclipse.emf.cdo.server.ISession;
import org.eclipse.emf.cdo.server.IView;
import org.eclipse.emf.cdo.server.internal.security.SecurityManager;
import org.eclipse.emf.cdo.server.spi.security.InternalSecurityManager;
import org.eclipse.emf.cdo.spi.server.Store;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.cdo.util.CommitException;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.util.EContentAdapter;

public class Transaction implements CDOTransaction, IView {
	private final Session session;

	private final Repository repository;

	private final ResourceSet resourceSet;

	private CDOResource root;

	private Map<EObject, Long> ids;

	private long baseTime;

	private boolean dirty;

	private String commitComment;

	private volatile boolean closed;

	Transaction(Session session, ResourceSet resourceSet) {
		this.session = session;
		this.repository = (Repository) session.getManager().getRepository();
		this.resourceSet = resourceSet;
		refresh();
	}

	private Store store() {
		return repository.getStore();
	}

	private synchronized void refresh() {
		Store store = store();
		synchronized (store) {
			baseTime = store.getLastCommitTime();
			ids = new IdentityHashMap<>();
			root = store.copyContent(ids);
		}
		dirty = false;
		root.eAdapters().add(new ChangeChecker());
	}

	@Override
	public ISession getSession() {
		return session;
	}

	@Override
	public ResourceSet getResourceSet() {
		return resourceSet;
	}

	@Override
	public CDOResource getRootResource() {
		checkOpen();
		return root;
	}

	private static List<? extends EObject> children(EObject node) {
		return node instanceof CDOResourceFolder ? ((CDOResourceFolder) node).getNodes() : ((CDOResource) node).getContents();
	}

	private static String[] segments(String path) {
		return java.util.Arrays.stream(path.split("/")).filter(s -> !s.isEmpty()).toArray(String[]::new);
	}

	/** The node at the path, or null; with create, missing folders (and the last node, of the given kind) are created. */
	private CDOResourceNode find(String path, boolean create, boolean folder) {
		checkOpen();
		String[] segments = segments(path);
		CDOResourceNode node = root;
		for (int i = 0; i < segments.length; i++) {
			if (node instanceof CDOResource && !((CDOResource) node).isRoot()) {
				return null;
			}
			CDOResourceNode child = null;
			for (EObject candidate : children(node)) {
				if (candidate instanceof CDOResourceNode && segments[i].equals(((CDOResourceNode) candidate).getName())) {
					child = (CDOResourceNode) candidate;
				}
			}
			if (child == null) {
				if (!create) {
					return null;
				}
				boolean last = i == segments.length - 1;
				child = last && !folder ? new CDOResourceImpl() : new CDOResourceFolderImpl();
				child.setName(segments[i]);
				if (node instanceof CDOResourceFolder) {
					((CDOResourceFolder) node).getNodes().add(child);
				} else {
					((CDOResource) node).getContents().add(child);
				}
			}
			node = child;
		}
		return node;
	}

	@Override
	public boolean hasResource(String path) {
		return find(path, false, false) instanceof CDOResource;
	}

	@Override
	public CDOResourceNode getResourceNode(String path) {
		CDOResourceNode node = find(path, false, false);
		if (node == null) {
			throw new CDOResourceNodeNotFoundException("Resource node not found: " + path);
		}
		return node;
	}

	@Override
	public CDOResource getResource(String path) {
		CDOResourceNode node = getResourceNode(path);
		if (!(node instanceof CDOResource)) {
			throw new CDOResourceNodeNotFoundException("Not a resource: " + path);
		}
		return (CDOResource) node;
	}

	@Override
	public CDOResourceFolder getResourceFolder(String path) {
		CDOResourceNode node = getResourceNode(path);
		if (!(node instanceof CDOResourceFolder)) {
			throw new CDOResourceNodeNotFoundException("Not a folder: " + path);
		}
		return (CDOResourceFolder) node;
	}

	@Override
	public CDOResource createResource(String path) {
		if (find(path, false, false) != null) {
			throw new IllegalStateException("Duplicate resource node: " + path);
		}
		return getOrCreateResource(path);
	}

	@Override
	public CDOResource getOrCreateResource(String path) {
		CDOResourceNode node = find(path, true, false);
		if (!(node instanceof CDOResource)) {
			throw new IllegalStateException("Not a resource: " + path);
		}
		return (CDOResource) node;
	}

	@Override
	public CDOResourceFolder createResourceFolder(String path) {
		if (find(path, false, true) != null) {
			throw new IllegalStateException("Duplicate resource node: " + path);
		}
		return getOrCreateResourceFolder(path);
	}

	@Override
	public CDOResourceFolder getOrCreateResourceFolder(String path) {
		CDOResourceNode node = find(path, true, true);
		if (!(node instanceof CDOResourceFolder)) {
			throw new IllegalStateException("Not a folder: " + path);
		}
		return (CDOResourceFolder) node;
	}

	@Override
	public String getCommitComment() {
		return commitComment;
	}

	@Override
	public void setCommitComment(String comment) {
		commitComment = comment;
	}

	@Override
	public boolean isDirty() {
		return dirty;
	}

	@Override
	public synchronized CDOCommitInfo commit() throws CommitException {
		checkOpen();
		CDOCommitInfo info = repository.commit(session.getUserID(), commitComment, root, ids, baseTime);
		if (info != null) {
			baseTime = info.getTimeStamp();
		}
		dirty = false;
		commitComment = null;
		return info;
	}

	@Override
	public void rollback() {
		checkOpen();
		refresh();
	}

	@Override
	public void close() {
		if (!closed) {
			closed = true;
			session.viewClosed(this);
		}
	}

	@Override
	public boolean isClosed() {
		return closed;
	}

	private void checkOpen() {
		if (closed) {
			throw new IllegalStateException("Transaction closed");
		}
	}

	@Override
	public String toString() {
		return "Transaction[" + session + "]";
	}

	/** Marks the transaction dirty and checks the write permission of each change. */
	private final class ChangeChecker extends EContentAdapter {
		@Override
		public void notifyChanged(Notification notification) {
			super.notifyChanged(notification);
			if (notification.isTouch() || !(notification.getNotifier() instanceof EObject)) {
				return;
			}
			dirty = true;
			InternalSecurityManager securityManager = SecurityManager.get(repository);
			EObject object = (EObject) notification.getNotifier();
			if (securityManager != null && !securityManager.isWritable(session.getUserID(), pathOf(object))) {
				Long id = ids.get(object);
				throw new NoPermissionException(object, "No permission to access " + object.eClass().getName() + "@" + (id == null ? "new" : "OID" + id));
			}
		}
	}

	/** The path of the resource node holding the object. */
	static String pathOf(EObject object) {
		EObject current = object;
		while (current != null && !(current instanceof CDOResourceNode)) {
			current = current.eContainer();
		}
		return current == null ? null : ((CDOResourceNode) current).getPath();
	}
}
