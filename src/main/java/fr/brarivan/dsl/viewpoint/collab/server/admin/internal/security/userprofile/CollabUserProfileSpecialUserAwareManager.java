/*
 * Extends the collab user profile manager with a special-user bypass for both login and write
 * access. During init it replaces the repository session manager's authenticator with a wrapper.
 * That wrapper consults the check given through setSpecialUserAuthenticator and falls back to the
 * parent profile authentication only when the check is absent or rejects the user. isWritable
 * separately grants write access to any user ID that SpecialUserUtil recognises, without
 * consulting the inherited rules.
 */
package fr.brarivan.dsl.viewpoint.collab.server.admin.internal.security.userprofile;

import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.security.SpecialUserAwareAuthenticator;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.security.SpecialUserUtil;
import fr.brarivan.dsl.viewpoint.collab.server.usermgmt.api.auth.IAuthenticatorDelegate;
import fr.brarivan.dsl.viewpoint.collab.user.profile.manager.CollabUserProfileManager;
import fr.brarivan.dsl.viewpoint.collab.user.profile.manager.CollabUserProfileManagerConfig;

import java.util.function.BiFunction;

import org.eclipse.emf.cdo.server.ISessionManager;
import org.eclipse.emf.cdo.server.spi.security.InternalSecurityManager;
import org.eclipse.net4j.util.container.IManagedContainer;
import org.eclipse.net4j.util.security.IAuthenticator;
import org.eclipse.net4j.util.security.IAuthenticator2;

/**
 * This class extends {@link CollabUserProfileManager} to handle web admin.
 */
public class CollabUserProfileSpecialUserAwareManager extends CollabUserProfileManager implements InternalSecurityManager, SpecialUserAwareAuthenticator {

	/**
	 * The special user authenticator.
	 */
	private BiFunction<String, char[], Boolean> isSpecialUser;

	/**
	 * Constructor
	 * @param collabConfig
	 *            the user profile manager configuration.
	 * @param container
	 *            the managed container.
	 */
	public CollabUserProfileSpecialUserAwareManager(CollabUserProfileManagerConfig collabConfig, final IManagedContainer container) {
		super(collabConfig, container);
	}

	@Override
	protected void init() {
		super.init();
		final ISessionManager sessionManager = getRepository().getSessionManager();
		// The authenticator in place when init runs becomes the delegate, so ordinary users are
		// still checked by it through the parent profile authentication.
		final IAuthenticator oldAuthenticator = sessionManager.getAuthenticator();
		final CollabUserProfileWebServiceAwareAuthenticator authenticator = new CollabUserProfileWebServiceAwareAuthenticator(oldAuthenticator);
		sessionManager.setAuthenticator(authenticator);
	}

	protected class CollabUserProfileWebServiceAwareAuthenticator extends CollabUserProfileAuthenticator implements IAuthenticator2, IAuthenticatorDelegate {

		protected CollabUserProfileWebServiceAwareAuthenticator(final IAuthenticator delegateAuthenticator) {
			super(CollabUserProfileSpecialUserAwareManager.this, delegateAuthenticator);
		}

		@Override
		public void authenticate(final String userID, final char[] credentials) throws SecurityException {
			boolean isWebAdmin = false;
			// A null check means nobody is treated as special, and every login goes through the
			// parent check.
			if (isSpecialUser != null) {
				isWebAdmin = isSpecialUser.apply(userID, credentials);
			}
			if (!isWebAdmin) {
				super.authenticate(userID, credentials);
			}
		}
	}

	/**
	 * The special user, let in only by the special user check, may write the whole repository.
	 */
	@Override
	public boolean isWritable(String userID, String resourcePath) {
		// The special-user test short-circuits, so the inherited write rules are only consulted
		// for other users.
		return SpecialUserUtil.isSpecialUser(userID) || super.isWritable(userID, resourcePath);
	}

	@Override
	public void setSpecialUserAuthenticator(BiFunction<String, char[], Boolean> isSpecialUser) {
		this.isSpecialUser = isSpecialUser;
	}

}
