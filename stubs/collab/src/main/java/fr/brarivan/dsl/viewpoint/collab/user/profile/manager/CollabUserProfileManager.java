/* Stand-in for fr.brarivan.dsl.viewpoint.collab.user.profile.manager.CollabUserProfileManager: a CDO security manager
 * whose realm resource (users.userprofile) starts with the administrators of the administrators properties file, and
 * whose sessions are authenticated against the realm users' passwords or, when configured, LDAP. */
package fr.brarivan.dsl.viewpoint.collab.user.profile.manager;

import fr.brarivan.dsl.viewpoint.collab.server.usermgmt.api.auth.IAuthenticatorDelegate;
import fr.brarivan.dsl.viewpoint.collab.server.usermgmt.internal.auth.ldap.LDAPAuthenticator;
import fr.brarivan.dsl.viewpoint.collab.server.usermgmt.internal.auth.ldap.LDAPAuthenticatorConfig;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Properties;

import org.eclipse.emf.cdo.security.Access;
import org.eclipse.emf.cdo.security.Realm;
import org.eclipse.emf.cdo.server.internal.security.SecurityManager;
import org.eclipse.net4j.util.container.IManagedContainer;
import org.eclipse.net4j.util.security.IAuthenticator;

/** The user profile security manager of a repository. */
public class CollabUserProfileManager extends SecurityManager {

	private final CollabUserProfileManagerConfig config;

	public CollabUserProfileManager(CollabUserProfileManagerConfig collabConfig, IManagedContainer container) {
		super(collabConfig.getRealmUsersPath(), container);
		this.config = collabConfig;
	}

	/** Adds the administrators of the administrators file (login=password) with the WRITE default access. */
	@Override
	protected void initRealm(Realm realm) {
		String path = config.getAdministratorsFilePath();
		if (path == null) {
			return;
		}
		Properties administrators;
		try {
			administrators = LDAPAuthenticatorConfig.load(path);
		} catch (IOException e) {
			throw new UncheckedIOException("The administrators file " + path + " could not be read", e);
		}
		for (String login : administrators.stringPropertyNames()) {
			realm.addUser(login, administrators.getProperty(login)).setDefaultAccessOverride(Access.WRITE);
		}
	}

	/** Sets the session authenticator: users of the realm, checked by LDAP if configured, else by their password. */
	@Override
	protected void init() {
		super.init();
		LDAPAuthenticatorConfig ldapConfig = config.getLdapConfig();
		IAuthenticator delegate = ldapConfig == null ? null : new LDAPAuthenticator(ldapConfig);
		getRepository().getSessionManager().setAuthenticator(new CollabUserProfileAuthenticator(this, delegate));
	}

	/** Lets in the users of the realm; their password is checked by the delegate if any, else against the realm. */
	public static class CollabUserProfileAuthenticator implements IAuthenticator, IAuthenticatorDelegate {

		private final CollabUserProfileManager manager;

		private final IAuthenticator delegate;

		/**
		 * @param delegateAuthenticator
		 *            checks the passwords, or null for the realm passwords; a realm authenticator given here is replaced
		 *            by its own delegate, so that the realm is checked once
		 */
		protected CollabUserProfileAuthenticator(CollabUserProfileManager manager, IAuthenticator delegateAuthenticator) {
			this.manager = manager;
			this.delegate = delegateAuthenticator instanceof CollabUserProfileAuthenticator
					? ((CollabUserProfileAuthenticator) delegateAuthenticator).delegate
					: delegateAuthenticator;
		}

		@Override
		public void authenticate(String userID, char[] password) throws SecurityException {
			if (manager.getUser(userID) == null) {
				throw new SecurityException("Access denied for user " + userID);
			}
			if (delegate != null) {
				delegate.authenticate(userID, password);
			} else {
				manager.authenticate(userID, password);
			}
		}

		/** @return the delegate, or this authenticator when the realm checks the passwords */
		@Override
		public IAuthenticator getAuthenticator() {
			return delegate != null ? delegate : this;
		}
	}
}
