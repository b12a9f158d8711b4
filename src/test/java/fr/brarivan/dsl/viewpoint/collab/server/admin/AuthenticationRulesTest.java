/*
 * Unit checks that run in the test JVM, with no server process. The LDAP test builds an
 * authenticator from a properties file that points at the in-process directory. The other tests
 * call validateData and validateNewUser of the repository managers directly and compare the
 * diagnostics they return.
 */
package fr.brarivan.dsl.viewpoint.collab.server.admin;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.brarivan.dsl.viewpoint.collab.server.admin.api.CommonUtil;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.LDAPUtil;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.user.NewUser;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.contribution.H2RepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.contribution.UserManagerAuthenticationRepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.contribution.UserProfileRepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.contribution.ldap.LdapUserManagerAutenticationRepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.security.SpecialUserUtil;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.security.ldap.LDAPSpecialUserAwareAuthenticatorFactory;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.util.CDOTransactionHelper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.eclipse.net4j.util.security.IAuthenticator;
import org.junit.jupiter.api.Test;

/**
 * The rules of authentication: the LDAP authenticator of a repository and its special user, the validation of the
 * authentication and datasource data by the repository managers.
 */
class AuthenticationRulesTest {

	@Test
	void ldapRepositoriesLetInLdapUsersAndTheAdminOnly() throws Exception {
		// The properties file sits in a temporary folder of its own; both are deleted at the end
		// of the test.
		Path properties = Files.createTempDirectory("ldap").resolve("ldap.properties");
		CommonUtil.createProperiesFileFromMap(properties.toString(),
				LDAPUtil.addLDAPPropertiesToMap(Map.of("url", Ldap.url(), "dnPattern", Ldap.DN_PATTERN), true));
		IAuthenticator authenticator = (IAuthenticator) new LDAPSpecialUserAwareAuthenticatorFactory().create(properties.toString());
		// Binding the special user check to r1 lets WEB_ADMIN in only with the pass phrase of r1,
		// so the r2 pass phrase is refused; LDAP users are still checked against their directory
		// password.
		SpecialUserUtil.setSpecialUserCheck(authenticator, "r1");

		assertDoesNotThrow(() -> authenticator.authenticate("alice", "alice-pw".toCharArray()));
		assertThrows(SecurityException.class, () -> authenticator.authenticate("alice", "bob-pw".toCharArray()));
		assertDoesNotThrow(() -> authenticator.authenticate("WEB_ADMIN", CDOTransactionHelper.getPassPhrase("r1").toCharArray()));
		assertThrows(SecurityException.class,
				() -> authenticator.authenticate("WEB_ADMIN", CDOTransactionHelper.getPassPhrase("r2").toCharArray()));
		Files.delete(properties);
		Files.delete(properties.getParent());
	}

	@Test
	void userProfileManagersValidateTheirAdministrators() {
		UserProfileRepositoryManager manager = new UserProfileRepositoryManager();
		assertEquals("The list of administrators is empty.", manager.validateData(Map.of()));
		// An empty map and a string in place of a list give distinct diagnostics, and a list
		// holding a bare string counts as an invalid administrator.
		assertEquals("Administrators must be a collection of administrators.", manager.validateData(Map.of("administrators", "admin")));
		assertEquals("At least one administrator is invalid.", manager.validateData(Map.of("administrators", List.of("admin"))));
		// A blank login is reported among other messages, such as the one about the numeric
		// password, hence contains rather than equals.
		assertTrue(manager.validateData(Map.of("administrators", List.of(Map.of("login", "", "password", 3))))
				.contains("At least one administrator login is empty."));
		// A valid input returns the text NO_ISSUE_DIAGNOSTIC, not an empty string.
		assertEquals("NO_ISSUE_DIAGNOSTIC", manager.validateData(Map.of("administrators", List.of(Map.of("login", "a", "password", "b")))));
	}

	@Test
	void fileManagersValidateUsersAndStorePasswordsUnlessLdapChecksThem() throws Exception {
		assertEquals("The list of users is empty.", new UserManagerAuthenticationRepositoryManager().validateData(Map.of("users", List.of())));
		NewUser withoutPassword = new NewUser();
		withoutPassword.setId("bob");
		assertEquals("The password has not been provided.", new UserManagerAuthenticationRepositoryManager().validateNewUser(withoutPassword, "r"));
		LdapUserManagerAutenticationRepositoryManager ldap = new LdapUserManagerAutenticationRepositoryManager();
		// The LDAP-backed file manager accepts a user without a password and leaves the password
		// to the directory, while the plain file manager refuses it.
		assertEquals("NO_ISSUE_DIAGNOSTIC", ldap.validateNewUser(withoutPassword, "r"));
		Map<String, Object> users = Map.of("users", List.of(Map.of("login", "a", "password", "b")));
		// Without url in the data, the diagnostic names the url member; the diagnostic is also
		// passed as the assertion message, so it shows on failure.
		assertTrue(ldap.validateData(users).contains("url"), ldap.validateData(users));
	}

	@Test
	void h2ManagersNeedAnIntegerPort() {
		H2RepositoryManager manager = new H2RepositoryManager();
		assertEquals("The port is empty.", manager.validateData(Map.of()));
		// A missing port and a blank one both count as empty, because validateData trims the text
		// before checking it.
		assertEquals("The port is empty.", manager.validateData(Map.of("port", " ")));
		assertEquals("The port number must be an integer.", manager.validateData(Map.of("port", "90x")));
		// A Double of 90.5 fails the whole-number check in getPort, and its text "90.5" then fails
		// Integer.valueOf, so getPort returns null and the integer diagnostic follows; "90x" fails
		// Integer.valueOf the same way.
		assertEquals("The port number must be an integer.", manager.validateData(Map.of("port", 90.5)));
	}
}
