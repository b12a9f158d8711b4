/* Stand-in for fr.brarivan.dsl.viewpoint.collab.server.usermgmt.api.manager.CollabFileUserManager: a Net4j user
 * manager whose users (login=password) live in the users properties file; passwords are checked against that file or,
 * when configured, against LDAP. */
package fr.brarivan.dsl.viewpoint.collab.server.usermgmt.api.manager;

import fr.brarivan.dsl.viewpoint.collab.server.usermgmt.api.auth.IAuthenticatorDelegate;
import fr.brarivan.dsl.viewpoint.collab.server.usermgmt.internal.auth.ldap.LDAPAuthenticator;
import fr.brarivan.dsl.viewpoint.collab.server.usermgmt.internal.auth.ldap.LDAPAuthenticatorConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;

import org.eclipse.net4j.util.security.IAuthenticator;
import org.eclipse.net4j.util.security.UserManager;

/**
 * The users are read from the users file on activation and written back on each change. Sessions are authenticated by
 * {@link #authenticator}: only users of the file are let in, with their file password or their LDAP password.
 */
public class CollabFileUserManager extends UserManager implements IAuthenticatorDelegate {

	/** The authenticator the sessions are checked with; subclasses may wrap it in {@link #initAuthenticator}. */
	protected IAuthenticator authenticator;

	private final Path usersFile;

	public CollabFileUserManager(CollabFileUserManagerConfig collabConfig) {
		usersFile = Paths.get(collabConfig.getUsersFilePath());
		initAuthenticator(collabConfig);
	}

	/** Sets {@link #authenticator}: users of the file, checked with their file password or with LDAP. */
	protected void initAuthenticator(CollabFileUserManagerConfig collabConfig) {
		LDAPAuthenticatorConfig ldapConfig = collabConfig.getLdapConfig();
		authenticator = new FileUserAuthenticator(ldapConfig == null ? null : new LDAPAuthenticator(ldapConfig));
	}

	/** @return the authenticator that checks the passwords, past the wrapping delegates */
	@Override
	public IAuthenticator getAuthenticator() {
		IAuthenticator result = authenticator;
		while (result instanceof IAuthenticatorDelegate) {
			IAuthenticator next = ((IAuthenticatorDelegate) result).getAuthenticator();
			if (next == null || next == result) {
				break;
			}
			result = next;
		}
		return result;
	}

	@Override
	public void authenticate(String userID, char[] password) throws SecurityException {
		authenticator.authenticate(userID, password);
	}

	@Override
	protected void load(Map<String, char[]> users) {
		if (Files.isRegularFile(usersFile)) {
			Properties properties = new Properties();
			try (InputStream in = Files.newInputStream(usersFile)) {
				properties.load(in);
			} catch (IOException e) {
				throw new UncheckedIOException("The users file " + usersFile + " could not be read", e);
			}
			properties.stringPropertyNames().forEach(user -> users.put(user, properties.getProperty(user).toCharArray()));
		}
	}

	@Override
	protected void save(Map<String, char[]> users) {
		Properties properties = new Properties();
		users.forEach((user, password) -> properties.setProperty(user, String.valueOf(password)));
		try (OutputStream out = Files.newOutputStream(usersFile)) {
			properties.store(out, "");
		} catch (IOException e) {
			throw new UncheckedIOException("The users file " + usersFile + " could not be written", e);
		}
	}

	/** Lets in the users of the file; their password is checked by LDAP if set, else against the file. */
	private final class FileUserAuthenticator implements IAuthenticator, IAuthenticatorDelegate {

		private final IAuthenticator ldap;

		FileUserAuthenticator(IAuthenticator ldap) {
			this.ldap = ldap;
		}

		@Override
		public void authenticate(String userID, char[] password) throws SecurityException {
			char[] expected;
			synchronized (CollabFileUserManager.this) {
				expected = users.get(userID);
			}
			if (expected == null) {
				throw new SecurityException("Access denied for user " + userID);
			}
			if (ldap != null) {
				ldap.authenticate(userID, password);
			} else if (password == null || password.length == 0 || !Arrays.equals(expected, password)) {
				throw new SecurityException("Access denied for user " + userID);
			}
		}

		@Override
		public IAuthenticator getAuthenticator() {
			return ldap != null ? ldap : this;
		}
	}
}
