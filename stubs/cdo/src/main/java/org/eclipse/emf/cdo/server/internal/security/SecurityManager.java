/* Stand-in for org.eclipse.emf.cdo.server.internal.security.SecurityManager (CDO): the security manager of a repository.
   Activation creates the realm resource at realmPath if missing (initRealm fills it), lets the realm authenticate the
   sessions if the repository has no authenticator, and registers the manager for SecurityManager.get. Writes are allowed
   to the system user, to users with the default access override WRITE and through WRITE resource permissions of their roles. */
package org.eclipse.emf.cdo.server.internal.security;

import java.util.IdentityHashMap;
import java.util.Map;

import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.cdo.eresource.CDOResourceNode;
import org.eclipse.emf.cdo.internal.server.Repository;
import org.eclipse.emf.cdo.security.Access;
import org.eclipse.emf.cdo.security.Permission;
import org.eclipse.emf.cdo.security.Realm;
import org.eclipse.emf.cdo.security.Role;
import org.eclipse.emf.cdo.security.SecurityFactory;
import org.eclipse.emf.cdo.security.User;
import org.eclipse.emf.cdo.security.UserPassword;
import org.eclipse.emf.cdo.server.IRepository;
import org.eclipse.emf.cdo.server.ISessionManager;
import org.eclipse.emf.cdo.server.spi.security.InternalSecurityManager;
import org.eclipse.emf.cdo.spi.server.InternalRepository;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.cdo.util.CommitException;
import org.eclipse.net4j.util.container.IManagedContainer;
import org.eclipse.net4j.util.event.IListener;
import org.eclipse.net4j.util.lifecycle.ILifecycleEvent;
import org.eclipse.net4j.util.lifecycle.Lifecycle;

public class SecurityManager extends Lifecycle implements InternalSecurityManager {
	private static final Map<IRepository, InternalSecurityManager> MANAGERS = new IdentityHashMap<>();

	private final String realmPath;

	private final IManagedContainer container;

	private IRepository repository;

	/** The manager ends with its repository. */
	private final IListener repositoryListener = event -> {
		if (event instanceof ILifecycleEvent && ((ILifecycleEvent) event).getKind() == ILifecycleEvent.Kind.DEACTIVATED) {
			deactivate();
		}
	};

	public SecurityManager(String realmPath, IManagedContainer container) {
		this.realmPath = realmPath;
		this.container = container;
	}

	/** The active security manager of the repository, or null. */
	public static InternalSecurityManager get(IRepository repository) {
		synchronized (MANAGERS) {
			return MANAGERS.get(repository);
		}
	}

	public String getRealmPath() {
		return realmPath;
	}

	public IManagedContainer getContainer() {
		return container;
	}

	@Override
	public IRepository getRepository() {
		return repository;
	}

	@Override
	public void setRepository(IRepository repository) {
		this.repository = repository;
	}

	@Override
	public Realm getRealm() {
		CDOResourceNode node = ((Repository) repository).getStore().getResourceNode(realmPath);
		return node instanceof CDOResource && !((CDOResource) node).getContents().isEmpty() ? (Realm) ((CDOResource) node).getContents().get(0) : null;
	}

	@Override
	public User getUser(String userID) {
		Realm realm = getRealm();
		return realm == null ? null : realm.getUser(userID);
	}

	@Override
	public void modify(RealmOperation operation) {
		CDOTransaction transaction = ((InternalRepository) repository).openSystemTransaction();
		try {
			CDOResource resource = transaction.getOrCreateResource(realmPath);
			if (resource.getContents().isEmpty()) {
				Realm realm = SecurityFactory.eINSTANCE.createRealm();
				realm.setName("Security Realm");
				resource.getContents().add(realm);
			}
			operation.execute((Realm) resource.getContents().get(0));
			transaction.setCommitComment("[Security] Realm of " + repository.getName() + " changed");
			transaction.commit();
		} catch (CommitException e) {
			throw new IllegalStateException("The realm could not be changed: " + e.getMessage(), e);
		} finally {
			transaction.close();
		}
	}

	/** Checks the password of a user of the realm. */
	public void authenticate(String userID, char[] password) throws SecurityException {
		User user = getUser(userID);
		UserPassword userPassword = user == null ? null : user.getPassword();
		if (userPassword == null || password == null || !String.valueOf(password).equals(userPassword.getEncrypted())) {
			throw new SecurityException("Access denied for user " + userID);
		}
	}

	@Override
	public boolean isWritable(String userID, String resourcePath) {
		if (Repository.SYSTEM_USER_ID.equals(userID)) {
			return true;
		}
		User user = getUser(userID);
		if (user == null) {
			return false;
		}
		if (user.getDefaultAccessOverride() == Access.WRITE) {
			return true;
		}
		for (Role role : user.getRoles()) {
			for (Permission permission : role.getPermissions()) {
				if (permission.getAccess() == Access.WRITE && permission.isApplicable(resourcePath)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Called once with a new realm, before its first commit; nothing by default. */
	protected void initRealm(Realm realm) {
	}

	/** Runs on activation, the repository being set and active. */
	protected void init() {
		if (getRealm() == null) {
			// Unless a subclass overrides initRealm, the new realm stays empty here, whereas the
			// CDO security manager fills a new realm with default roles, groups and an
			// administrator user.
			modify(this::initRealm);
		}
		ISessionManager sessionManager = repository.getSessionManager();
		if (sessionManager.getAuthenticator() == null) {
			sessionManager.setAuthenticator(this::authenticate);
		}
	}

	@Override
	protected void doActivate() throws Exception {
		if (repository == null || !repository.isActive()) {
			throw new IllegalStateException("No active repository for the security manager");
		}
		init();
		synchronized (MANAGERS) {
			MANAGERS.put(repository, this);
		}
		repository.addListener(repositoryListener);
	}

	@Override
	protected void doDeactivate() throws Exception {
		if (repository != null) {
			repository.removeListener(repositoryListener);
			synchronized (MANAGERS) {
				MANAGERS.remove(repository, this);
			}
		}
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + (repository == null ? null : repository.getName()) + ", " + realmPath + "]";
	}
}
