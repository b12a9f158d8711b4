/* Stand-in for org.eclipse.emf.cdo.spi.server.Store (CDO): base of stores. It holds the committed content of the repository
   (one tree of EMF objects under the root resource, with numeric ids) and its commit infos, loaded on activation and
   persisted by subclasses on each commit as an XMI snapshot plus one commit row. */
package org.eclipse.emf.cdo.spi.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.cdo.eresource.CDOResourceFolder;
import org.eclipse.emf.cdo.eresource.CDOResourceNode;
import org.eclipse.emf.cdo.eresource.EresourcePackage;
import org.eclipse.emf.cdo.internal.server.CommitInfo;
import org.eclipse.emf.cdo.internal.server.Revision;
import org.eclipse.emf.cdo.security.SecurityPackage;
import org.eclipse.emf.cdo.server.ISession;
import org.eclipse.emf.cdo.server.IStoreAccessor;
import org.eclipse.emf.cdo.spi.common.revision.InternalCDORevision;
import org.eclipse.emf.cdo.util.CommitException;
import org.eclipse.emf.cdo.util.ConcurrentAccessException;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;
import org.eclipse.net4j.util.lifecycle.Lifecycle;

public abstract class Store extends Lifecycle implements InternalStore {
	/** The persisted content: the XMI of the root resource (ids as xmi:id "OID<n>") and the last object id given. */
	public static final class Snapshot {
		public final long lastObjectID;

		public final String xmi;

		public Snapshot(long lastObjectID, String xmi) {
			this.lastObjectID = lastObjectID;
			this.xmi = xmi;
		}
	}

	/** The persisted form of a commit info. */
	public static final class CommitData {
		public final long time;

		public final String userID;

		public final String comment;

		public final long[] newIDs;

		public final long[] changedIDs;

		public final long[] detachedIDs;

		public CommitData(long time, String userID, String comment, long[] newIDs, long[] changedIDs, long[] detachedIDs) {
			this.time = time;
			this.userID = userID;
			this.comment = comment;
			this.newIDs = newIDs;
			this.changedIDs = changedIDs;
			this.detachedIDs = detachedIDs;
		}
	}

	private final String type;

	private InternalRepository repository;

	private boolean dropAllDataOnActivate;

	private CDOResource root;

	private Map<EObject, Long> ids = new IdentityHashMap<>();

	private Map<Long, EObject> objects = new HashMap<>();

	private final Map<Long, Integer> versions = new HashMap<>();

	private final List<CommitInfo> commitInfos = new ArrayList<>();

	private final List<CommitData> commitData = new ArrayList<>();

	private long lastObjectID;

	protected Store(String type) {
		this.type = type;
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public InternalRepository getRepository() {
		return repository;
	}

	@Override
	public void setRepository(InternalRepository repository) {
		this.repository = repository;
	}

	public void setDropAllDataOnActivate(boolean dropAllDataOnActivate) {
		this.dropAllDataOnActivate = dropAllDataOnActivate;
	}

	@Override
	public IStoreAccessor getReader(ISession session) {
		// Each call builds a new accessor that answers only getStore and getSession. CDO's Store
		// instead hands out readers made by the subclass's createReader and activates each one
		// before returning it.
		return new IStoreAccessor() {
			@Override
			public Store getStore() {
				return Store.this;
			}

			@Override
			public ISession getSession() {
				return session;
			}
		};
	}

	// Persistence, done by subclasses

	protected abstract void dropAllData();

	/** The last written snapshot, or null if the store is empty. */
	protected abstract Snapshot readSnapshot();

	/** All commits, in time order. */
	protected abstract List<CommitData> readCommits();

	/** Writes a commit and/or a snapshot (either may be null) atomically. */
	protected abstract void writeCommit(Snapshot snapshot, CommitData commit);

	@Override
	protected void doActivate() throws Exception {
		if (dropAllDataOnActivate) {
			dropAllData();
			dropAllDataOnActivate = false;
		}
		load(readSnapshot(), readCommits());
		if (root == null) {
			CDOResource newRoot = (CDOResource) EcoreUtil.create(EresourcePackage.Literals.CDO_RESOURCE);
			newRoot.setName("");
			commit(null, null, newRoot, new IdentityHashMap<>(), 0L);
		}
	}

	@Override
	protected void doDeactivate() throws Exception {
		synchronized (this) {
			root = null;
			ids = new IdentityHashMap<>();
			objects = new HashMap<>();
			commitInfos.clear();
			commitData.clear();
			versions.clear();
		}
	}

	private synchronized void load(Snapshot snapshot, List<CommitData> commits) throws IOException {
		root = null;
		ids = new IdentityHashMap<>();
		objects = new HashMap<>();
		lastObjectID = 0;
		if (snapshot != null) {
			lastObjectID = snapshot.lastObjectID;
			root = fromXMI(snapshot.xmi, ids);
			ids.forEach((object, id) -> objects.put(id, object));
		}
		commitInfos.clear();
		commitData.clear();
		versions.clear();
		for (CommitData commit : commits) {
			addCommitInfo(commit);
		}
	}

	private CommitInfo addCommitInfo(CommitData commit) {
		long previous = commitData.isEmpty() ? 0L : commitData.get(commitData.size() - 1).time;
		CommitInfo info = new CommitInfo(repository, commit, previous, versions);
		commitData.add(commit);
		commitInfos.add(info);
		return info;
	}

	// Reading the committed content

	public synchronized long getLastObjectID() {
		return lastObjectID;
	}

	public synchronized long getLastCommitTime() {
		return commitData.isEmpty() ? 0L : commitData.get(commitData.size() - 1).time;
	}

	public synchronized long getCreationTime() {
		return commitData.isEmpty() ? 0L : commitData.get(0).time;
	}

	public synchronized long getRootID() {
		return root == null ? 0L : ids.get(root);
	}

	public synchronized List<CommitInfo> getCommitInfos() {
		return new ArrayList<>(commitInfos);
	}

	/** The committed root resource: read it only (it is replaced, never changed, by commits). */
	public synchronized CDOResource getRoot() {
		return root;
	}

	/** The committed resource node at the path (e.g. "users.userprofile"), or null. */
	public synchronized CDOResourceNode getResourceNode(String path) {
		CDOResourceNode node = root;
		for (String segment : path.split("/")) {
			if (!segment.isEmpty() && node != null) {
				List<? extends EObject> children = node instanceof CDOResourceFolder ? ((CDOResourceFolder) node).getNodes()
						: ((CDOResource) node).isRoot() ? ((CDOResource) node).getContents() : List.of();
				node = (CDOResourceNode) children.stream().filter(child -> child instanceof CDOResourceNode
						&& segment.equals(((CDOResourceNode) child).getName())).findFirst().orElse(null);
			}
		}
		return node;
	}

	public synchronized Long getID(EObject object) {
		return ids.get(object);
	}

	public synchronized InternalCDORevision getRevision(long id) {
		EObject object = objects.get(id);
		return object == null ? null : new Revision(this, object, id, versions.getOrDefault(id, 1));
	}

	/** A copy of the committed content; copyIDs receives the ids of the copied objects. */
	public synchronized CDOResource copyContent(Map<EObject, Long> copyIDs) {
		return root == null ? null : copy(root, ids, copyIDs);
	}

	public synchronized Snapshot getSnapshot() {
		return new Snapshot(lastObjectID, root == null ? null : toXMI(root, ids));
	}

	public synchronized List<CommitData> getCommitData() {
		return new ArrayList<>(commitData);
	}

	/** Replaces all data of the store by the given one (the store may be inactive). */
	public synchronized void importData(Snapshot snapshot, List<CommitData> commits) throws IOException {
		fromXMI(snapshot.xmi, new IdentityHashMap<>()); // fails before anything is dropped if the content is unreadable
		dropAllData();
		for (CommitData commit : commits) {
			writeCommit(null, commit);
		}
		writeCommit(snapshot, null);
		if (isActive()) {
			load(snapshot, commits);
		}
	}

	// Committing

	/**
	 * Commits a new version of the content: objects of newRoot without an id in newIDs get one (added to newIDs).
	 * Returns null if nothing changed.
	 */
	public synchronized CommitInfo commit(String userID, String comment, CDOResource newRoot, Map<EObject, Long> newIDs, long baseTime)
			throws CommitException {
		if (baseTime < getLastCommitTime()) {
			throw new ConcurrentAccessException("The repository " + repository.getName() + " has been changed by another commit since the transaction read it");
		}
		long nextID = lastObjectID;
		for (EObject object : all(newRoot)) {
			if (!newIDs.containsKey(object)) {
				newIDs.put(object, ++nextID);
			}
		}
		Map<Long, String> before = root == null ? new HashMap<>() : fingerprints(root, ids);
		Map<Long, String> after = fingerprints(newRoot, newIDs);
		List<Long> added = new ArrayList<>();
		List<Long> changed = new ArrayList<>();
		after.forEach((id, print) -> {
			String old = before.get(id);
			if (old == null) {
				added.add(id);
			} else if (!old.equals(print)) {
				changed.add(id);
			}
		});
		List<Long> detached = new ArrayList<>(before.keySet());
		detached.removeAll(after.keySet());
		if (added.isEmpty() && changed.isEmpty() && detached.isEmpty()) {
			return null;
		}
		Map<EObject, Long> committedIDs = new IdentityHashMap<>();
		CDOResource committedRoot = copy(newRoot, newIDs, committedIDs);
		long time = Math.max(System.currentTimeMillis(), getLastCommitTime() + 1);
		CommitData commit = new CommitData(time, userID, comment, sorted(added), sorted(changed), sorted(detached));
		try {
			writeCommit(new Snapshot(nextID, toXMI(committedRoot, committedIDs)), commit);
		} catch (RuntimeException e) {
			throw new CommitException("The commit could not be stored: " + e.getMessage(), e);
		}
		lastObjectID = nextID;
		root = committedRoot;
		ids = committedIDs;
		objects = new HashMap<>();
		ids.forEach((object, id) -> objects.put(id, object));
		return addCommitInfo(commit);
	}

	private static long[] sorted(List<Long> values) {
		long[] result = values.stream().mapToLong(Long::longValue).toArray();
		Arrays.sort(result);
		return result;
	}

	private static List<EObject> all(EObject root) {
		List<EObject> result = new ArrayList<>();
		result.add(root);
		for (TreeIterator<EObject> it = root.eAllContents(); it.hasNext();) {
			result.add(it.next());
		}
		return result;
	}

	/** The state of each object as text: class, attribute values and referenced ids. */
	private static Map<Long, String> fingerprints(EObject root, Map<EObject, Long> ids) {
		Map<Long, String> result = new HashMap<>();
		for (EObject object : all(root)) {
			StringBuilder print = new StringBuilder(object.eClass().getName());
			for (EStructuralFeature feature : object.eClass().getEAllStructuralFeatures()) {
				if (feature.isTransient() || feature.isDerived() || feature instanceof EReference && ((EReference) feature).isContainer()) {
					continue;
				}
				Object value = object.eGet(feature);
				print.append('|').append(feature.getName()).append('=');
				if (feature instanceof EReference) {
					List<?> targets = feature.isMany() ? (List<?>) value : value == null ? List.of() : List.of(value);
					for (Object target : targets) {
						print.append(ids.getOrDefault(target, -1L)).append(',');
					}
				} else {
					print.append(value);
				}
			}
			result.put(ids.get(object), print.toString());
		}
		return result;
	}

	private static CDOResource copy(CDOResource source, Map<EObject, Long> sourceIDs, Map<EObject, Long> copyIDs) {
		EcoreUtil.Copier copier = new EcoreUtil.Copier();
		EObject copy = copier.copy(source);
		copier.copyReferences();
		copier.forEach((original, copied) -> {
			Long id = sourceIDs.get(original);
			if (id != null) {
				copyIDs.put(copied, id);
			}
		});
		return (CDOResource) copy;
	}

	private static String toXMI(CDOResource root, Map<EObject, Long> ids) {
		XMIResourceImpl resource = new XMIResourceImpl(URI.createURI("cdo:/content.xmi"));
		resource.getContents().add(root);
		try {
			ids.forEach((object, id) -> resource.setID(object, "OID" + id));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			resource.save(out, Map.of(XMLResource.OPTION_ENCODING, "UTF-8"));
			return out.toString(StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException("The content could not be serialized", e);
		} finally {
			resource.getContents().remove(root);
		}
	}

	private static CDOResource fromXMI(String xmi, Map<EObject, Long> ids) throws IOException {
		// The models of the repository must be registered before their objects are read
		EresourcePackage.eINSTANCE.getName();
		SecurityPackage.eINSTANCE.getName();
		XMIResourceImpl resource = new XMIResourceImpl(URI.createURI("cdo:/content.xmi"));
		resource.load(new ByteArrayInputStream(xmi.getBytes(StandardCharsets.UTF_8)), Map.of());
		CDOResource loaded = (CDOResource) resource.getContents().get(0);
		for (EObject object : all(loaded)) {
			String id = resource.getID(object);
			if (id != null) {
				ids.put(object, Long.parseLong(id.substring(3)));
			}
		}
		resource.getContents().remove(loaded);
		return loaded;
	}
}
