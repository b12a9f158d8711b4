package fr.brarivan.dsl.viewpoint.collab.server.admin.internal.security;

import fr.brarivan.dsl.viewpoint.collab.server.admin.api.AdminServerCommonConstants;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.CommonUtil;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.user.NewUser;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.user.SimpleUser;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.OM;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.repository.CDORepositoryUtil;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.util.StringUtil;
import fr.brarivan.dsl.viewpoint.collab.server.usermgmt.api.auth.IAuthenticatorDelegate;
import fr.brarivan.dsl.viewpoint.collab.server.usermgmt.internal.auth.ldap.LDAPAuthenticator;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.cdo.common.security.NoPermissionException;
import org.eclipse.emf.cdo.security.Access;
import org.eclipse.emf.cdo.security.Realm;
import org.eclipse.emf.cdo.security.Role;
import org.eclipse.emf.cdo.security.SecurityFactory;
import org.eclipse.emf.cdo.security.User;
import org.eclipse.emf.cdo.security.UserPassword;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.net4j.util.security.IAuthenticator;

/**
 * Utility class used to manage User uses cases.
 *
 */
public final class UserUtil {

	private UserUtil() {
		// Hide utility class constructor
	}

	/**
	 * Maps the specified User to a SimpleUser, mainly used to return a DTO container without embedding the entire business user model. (e.g for external
	 * usage)
	 * 
	 * @param cdoUser
	 *            the {@link User} to map.
	 * @return the {@link SimpleUser} reduced user.
	 */
	public static SimpleUser mapToSimpleUser(User cdoUser) {
		SimpleUser user = new SimpleUser();
		// A null user gives an empty SimpleUser, never null.
		if (cdoUser != null) {
			user.setId(cdoUser.getId());
			user.setFirstName(cdoUser.getFirstName());
			user.setLastName(cdoUser.getLastName());
			user.setLabel(cdoUser.getLabel());
			user.setEmail(cdoUser.getEmail());
			// Only WRITE marks an administrator. READ or no override leaves admin unset.
			if (Access.WRITE == cdoUser.getDefaultAccessOverride()) {
				user.setAdmin(true);
			}

			// Permissions are the ids of the user's roles, one entry per role.
			List<String> projectNames = cdoUser.getRoles().stream().map(Role::getId).collect(Collectors.toList());
			user.setPermissions(projectNames);
		}
		return user;
	}

	/**
	 * Create a CDO {@link User} from the data of a {@link NewUser}, on the provided {@link CDOTransaction}.
	 * 
	 * @param newUser
	 *            the {@link NewUser} data container of the user to add.
	 * @param userTransaction
	 *            the CDO User Transaction
	 * @param repositoryName
	 *            the name of the involved repository.
	 * @return a status tracking the success or failure of the add operation.
	 */
	public static IStatus createUser(NewUser newUser, CDOTransaction userTransaction, String repositoryName) {
		IStatus status = Status.OK_STATUS;
		final Realm realm = CommonUtil.getRealmFromTransaction(userTransaction);

		// A password is stored only when an authenticator is found for the repository and it is
		// not LDAP. If no authenticator is found, no password is stored.
		boolean isPasswordToStore = shouldStorePassword(repositoryName);

		// Create a new user
		final User user = SecurityFactory.eINSTANCE.createUser();
		user.setId(newUser.getId());

		if (isPasswordToStore) {
			UserPassword userPassword = SecurityFactory.eINSTANCE.createUserPassword();
			// The given password value is stored through setEncrypted exactly as received.
			userPassword.setEncrypted(newUser.getPassword());
			user.setPassword(userPassword);
		}

		if (newUser.isAdministrator()) {
			user.setDefaultAccessOverride(Access.WRITE);
		} else {
			user.setDefaultAccessOverride(Access.READ);
		}
		try {
			// Adding to the realm can throw NoPermissionException when the transaction's user
			// cannot write the realm. In that case no permissions are set and an ERROR status is
			// returned.
			realm.getItems().add(user);

			if (newUser.getPermissions() != null) {
				setPermissions(userTransaction, user, newUser.getPermissions());
			}

		} catch (NoPermissionException e) {
			String msg = e.getLocalizedMessage();
			status = new Status(IStatus.ERROR, OM.BUNDLE_ID, e.getLocalizedMessage(), e);
			// This is a prefix match on the exception message. Any other permission failure keeps
			// its original message.
			if (msg != null && msg.startsWith("No permission to access Realm@")) {
				// Replace the technical message with a user-facing one
				msg = "No permission to add a new user.";
				status = new Status(IStatus.ERROR, OM.BUNDLE_ID, msg, new NoPermissionException(e.getProtectableObject(), msg));
			}
		}

		return status;
	}

	private static boolean shouldStorePassword(final String repositoryName) {
		return CDORepositoryUtil.getAuthenticator(repositoryName).map(UserUtil::shouldStorePassword).orElse(Boolean.FALSE);
	}

	private static boolean shouldStorePassword(final IAuthenticator authenticator) {
		// No password is stored for an LDAPAuthenticator.
		boolean isPasswordToStore = !(authenticator instanceof LDAPAuthenticator);
		// Special Case: IAuthenticator delegate
		if (isPasswordToStore && authenticator instanceof IAuthenticatorDelegate) {
			IAuthenticator delegate = ((IAuthenticatorDelegate) authenticator).getAuthenticator();
			// Delegates are unwrapped recursively. The identity check stops a delegate that
			// returns itself from recursing forever.
			if (delegate != authenticator) {
				isPasswordToStore = shouldStorePassword(delegate);
			}
		}
		return isPasswordToStore;
	}

	private static void setPermissions(CDOTransaction userTransaction, User user, List<String> roleNames) {
		final Realm realm = CommonUtil.getRealmFromTransaction(userTransaction);

		for (String roleName : roleNames) {
			Role role = realm.getRole(roleName);
			// Role names unknown to the realm are skipped without error.
			if (role != null) {
				user.getRoles().add(role);
			}
		}
	}

	/**
	 * Find an User from its username in the given transaction, and deletes it.
	 * 
	 * @param userTransaction
	 *            the transaction where the process has to be done.
	 * @param userName
	 *            the target user name.
	 * @return an optional containing the deleted user if it exists, an empty one, otherwise.
	 */
	public static Optional<User> deleteUser(CDOTransaction userTransaction, String userName) {
		final Realm realm = CommonUtil.getRealmFromTransaction(userTransaction);

		Optional<User> user = Optional.ofNullable(realm.getUser(userName));
		// EcoreUtil.delete removes the user from the realm and clears references to it within its
		// resource set.
		user.ifPresent(EcoreUtil::delete);
		return user;
	}

	/**
	 * Checks that a password has been provided.
	 * 
	 * @param password
	 *            the password to validate.
	 * @return an error message, or "NO_ISSUE_DIAGNOSTIC" if the password is valid.
	 */
	public static String validateUserPassword(String password) {
		if (StringUtil.isEmpty(password)) {
			return AdminServerCommonConstants.NO_PASSWORD_PROVIDED_DIAGNOSTIC;
		}
		// Success is signalled by this sentinel string, so callers must compare against it rather
		// than check for null.
		return AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC;
	}
}
