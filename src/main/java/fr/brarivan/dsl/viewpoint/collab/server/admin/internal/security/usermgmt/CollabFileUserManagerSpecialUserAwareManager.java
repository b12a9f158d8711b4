/*
 * Extends the collab file user manager so that a pluggable special-user check can bypass its
 * password check. After the parent call, initAuthenticator wraps the authenticator in an inner
 * class. That wrapper asks the check set through setSpecialUserAuthenticator first and only
 * delegates when the check is absent or says no. Because the wrapper hides the original,
 * doActivate reaches through it to activate the delegate. getUsers exposes the user IDs held in
 * the inherited users map.
 */
package fr.brarivan.dsl.viewpoint.collab.server.admin.internal.security.usermgmt;

import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.security.SpecialUserAwareAuthenticator;
import fr.brarivan.dsl.viewpoint.collab.server.usermgmt.api.auth.IAuthenticatorDelegate;
import fr.brarivan.dsl.viewpoint.collab.server.usermgmt.api.manager.CollabFileUserManager;
import fr.brarivan.dsl.viewpoint.collab.server.usermgmt.api.manager.CollabFileUserManagerConfig;

import java.util.Collections;
import java.util.List;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import org.eclipse.net4j.util.lifecycle.Lifecycle;
import org.eclipse.net4j.util.lifecycle.LifecycleUtil;
import org.eclipse.net4j.util.security.IAuthenticator;

/**
 * This class extends {@link CollabFileUserManager} to handle web admin.
 */
public class CollabFileUserManagerSpecialUserAwareManager extends CollabFileUserManager implements IAuthenticatorDelegate, SpecialUserAwareAuthenticator {

	/**
	 * The special user authenticator.
	 */
	private BiFunction<String, char[], Boolean> isSpecialUser;

	/**
	 * Constructor
	 * 
	 * @param collabConfig
	 *            the collab file configuration.
	 */
	public CollabFileUserManagerSpecialUserAwareManager(CollabFileUserManagerConfig collabConfig) {
		super(collabConfig);
	}
	
	@Override
	protected void initAuthenticator(CollabFileUserManagerConfig collabConfig) {
		super.initAuthenticator(collabConfig);
		// Runs after the parent call, so whatever authenticator the field holds at that point
		// becomes the delegate and the wrapper replaces it.
		this.authenticator = new CollabFileUserManagerSpecialUserAwareAuthenticator(authenticator);
	}

	@Override
	protected void doActivate() throws Exception {
		super.doActivate();
		// The wrapper is not a Lifecycle itself, so the delegate it hides is activated explicitly,
		// and only when it is one.
		if (authenticator instanceof CollabFileUserManagerSpecialUserAwareAuthenticator) {
			IAuthenticator delegateAuthenticator = ((CollabFileUserManagerSpecialUserAwareAuthenticator) authenticator).getAuthenticator();
			if (delegateAuthenticator instanceof Lifecycle) {
				LifecycleUtil.activate(delegateAuthenticator);
			}
		}
	}

	private class CollabFileUserManagerSpecialUserAwareAuthenticator implements IAuthenticator, IAuthenticatorDelegate {

		private IAuthenticator delegateAuthenticator;

		CollabFileUserManagerSpecialUserAwareAuthenticator(IAuthenticator authenticator) {
			this.delegateAuthenticator = authenticator;
		}

		@Override
		public void authenticate(String userID, char[] password) throws SecurityException {
			boolean isWebAdmin = false;
			// The outer manager's field is read on every call, so a check set after activation
			// takes effect for the next login.
			if (isSpecialUser != null) {
				isWebAdmin = isSpecialUser.apply(userID, password);
			}
			if (!isWebAdmin) {
				// Only authenticate if it is not a web admin user.
				delegateAuthenticator.authenticate(userID, password);
			}
		}

		@Override
		public IAuthenticator getAuthenticator() {
			return this.delegateAuthenticator;
		}

	}

	/**
	 * This simply returns all the users configured in CollabFileAuthenticator.
	 * 
	 * @return the list of users known to the authenticator.
	 */
	public List<String> getUsers() {
		// The keys are copied into a new list, so callers get a read-only snapshot that later
		// changes to the users map do not alter.
		return Collections.unmodifiableList(users.keySet().stream().collect(Collectors.toList()));
	}

	@Override
	public void setSpecialUserAuthenticator(BiFunction<String, char[], Boolean> isSpecialUserAuthenticator) {
		this.isSpecialUser = isSpecialUserAuthenticator;
	}

}
