/*
 * Starts one admin server with a USERPROFILE repository and a FILE repository, then checks user
 * listing, creation, update and deletion through /api/v1.0/users for each authentication type,
 * LDAP variants included. It also checks the error answers. The tests share the server, so each
 * one works on its own users or repositories. The USERPROFILE checks read the server log for
 * commits, and the FILE checks read users.properties under the server home.
 */
package fr.brarivan.dsl.viewpoint.collab.server.admin;

import static fr.brarivan.dsl.viewpoint.collab.server.admin.RepositoriesJobsTest.ADMINISTRATORS;
import static fr.brarivan.dsl.viewpoint.collab.server.admin.RepositoriesJobsTest.USERS;
import static fr.brarivan.dsl.viewpoint.collab.server.admin.RepositoriesJobsTest.create;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Users of the repositories of each authentication type: listing, creation, update, deletion and their refusals.
 */
class UsersJobsTest {

	private static AdminServer server;

	@BeforeAll
	static void start() throws Exception {
		server = new AdminServer();
		assertEquals(201, create(server, "profile", "USERPROFILE", ADMINISTRATORS, 9293).statusCode());
		assertEquals(201, create(server, "file", "FILE", USERS, 9294).statusCode());
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	/**
	 * Appends path after /users and passes the repository as the repositoryName query parameter;
	 * json is null for GET and DELETE.
	 */
	private static HttpResponse<String> users(String method, String path, String repository, String json) throws Exception {
		return server.call(method, "/api/v1.0/users" + path + "?repositoryName=" + repository, json);
	}

	@Test
	void managesTheUsersOfAUserProfileRepository() throws Exception {
		assertEquals(201, server.call("POST", "/api/v1.0/projects", "{\"repositoryName\":\"profile\",\"projectName\":\"P1\"}").statusCode());
		String list = users("GET", "", "profile", null).body();
		// The profile repository lists the administrator admin, but WEB_ADMIN is not among the
		// listed users.
		assertTrue(list.contains("\"users\":[{\"id\":\"admin\",\"admin\":true"), list);
		assertFalse(list.contains("WEB_ADMIN"), list);

		HttpResponse<String> created = users("POST", "", "profile", "{\"id\":\"bob\",\"password\":\"x\",\"administrator\":false,\"permissions\":[\"P1\",\"P9\"]}");
		assertEquals(201, created.statusCode(), created.body());
		// P9 does not exist in profile, and the created user shows only P1, so an unknown project
		// is dropped rather than refused.
		assertTrue(created.body().contains("\"user\":{\"id\":\"bob\",\"admin\":false,\"permissions\":[\"P1\"]}"), created.body());
		// The update changes the password and makes bob an administrator.
		HttpResponse<String> updated = users("PUT", "/bob", "profile", "{\"id\":\"bob\",\"password\":\"y\",\"administrator\":true}");
		assertEquals(200, updated.statusCode(), updated.body());
		assertTrue(updated.body().contains("\"user\":{\"id\":\"bob\",\"admin\":true"), updated.body());
		assertEquals(200, users("DELETE", "/bob", "profile", null).statusCode());
		assertFalse(users("GET", "", "profile", null).body().contains("bob"));
		// The creation is committed under WEB_ADMIN with a comment tagged [User Profile].
		assertTrue(server.log().contains("Commit on 'profile' by 'WEB_ADMIN' - commit"), server.log());
		assertTrue(server.log().contains("'[User Profile] Create user bob'"), server.log());
	}

	@Test
	void refusesInvalidUserChanges() throws Exception {
		// Registering admin again is refused as already registered, and updating or deleting an
		// unknown user gives 404.
		HttpResponse<String> twice = users("POST", "", "profile", "{\"id\":\"admin\",\"password\":\"x\"}");
		assertEquals(400, twice.statusCode());
		assertTrue(twice.body().contains("already registered"), twice.body());
		assertEquals(404, users("PUT", "/nobody", "profile", "{\"id\":\"nobody\",\"password\":\"x\"}").statusCode());
		assertEquals(404, users("DELETE", "/nobody", "profile", null).statusCode());
		// An empty password or an empty permission name gives 400.
		assertEquals(400, users("POST", "", "profile", "{\"id\":\"carl\",\"password\":\"\"}").statusCode());
		assertEquals(400, users("POST", "", "profile", "{\"id\":\"carl\",\"password\":\"x\",\"permissions\":[\"\"]}").statusCode());
		// An id in the body that differs from the id in the path gives 400.
		assertEquals(400, users("PUT", "/admin", "profile", "{\"id\":\"carl\",\"password\":\"x\"}").statusCode());
		// An unknown repository and the static repo1 are checked only for their messages, not
		// their status codes.
		assertTrue(users("GET", "", "unknown", null).body().contains("has not been found"));
		assertTrue(users("GET", "", "repo1", null).body().contains("Static repository not managed on this service."));
		// A repository that has been stopped is refused with 400 and a not started message.
		assertEquals(201, create(server, "stopped", "FILE", USERS, 9295).statusCode());
		assertEquals(200, server.get("/api/v1.0/repositories/stop/stopped").statusCode());
		HttpResponse<String> stopped = users("GET", "", "stopped", null);
		assertEquals(400, stopped.statusCode());
		assertTrue(stopped.body().contains("not started"), stopped.body());
	}

	@Test
	void managesTheUsersOfAFileRepository() throws Exception {
		// The list of the file repository starts with u1, taken from the USERS data passed to
		// create.
		assertTrue(users("GET", "", "file", null).body().contains("\"users\":[{\"id\":\"u1\""));
		assertEquals(201, users("POST", "", "file", "{\"id\":\"bob\",\"password\":\"x\"}").statusCode());
		// Users of the FILE repository are kept as login=password lines in users.properties, which
		// is read back after each change.
		String properties = Files.readString(server.home.resolve("configuration/repositories/file/users.properties"));
		assertTrue(properties.contains("bob=x"), properties);
		assertEquals(200, users("PUT", "/bob", "file", "{\"id\":\"bob\",\"password\":\"z\"}").statusCode());
		assertTrue(Files.readString(server.home.resolve("configuration/repositories/file/users.properties")).contains("bob=z"));
		assertEquals(200, users("DELETE", "/bob", "file", null).statusCode());
		assertFalse(Files.readString(server.home.resolve("configuration/repositories/file/users.properties")).contains("bob"));
	}

	@Test
	void managesTheUsersOfLdapRepositories() throws Exception {
		// An empty string is passed to Ldap.data here, and users or administrators arrays are
		// passed below; the LDAP repository lists no users and refuses creation with 400.
		assertEquals(201, create(server, "ldap", "LDAP", Ldap.data(""), 9296).statusCode());
		assertTrue(users("GET", "", "ldap", null).body().contains("\"users\":[]"));
		HttpResponse<String> refused = users("POST", "", "ldap", "{\"id\":\"bob\",\"password\":\"x\"}");
		assertEquals(400, refused.statusCode());
		assertTrue(refused.body().contains("User creation is not supported"), refused.body());

		assertEquals(201, create(server, "ldapfile", "LDAP_FILE", Ldap.data(",\"users\":[{\"login\":\"alice\",\"password\":\"x\"}]"), 9297).statusCode());
		// LDAP_FILE accepts a user with only an id, and its properties line is bob= with an empty
		// value.
		assertEquals(201, users("POST", "", "ldapfile", "{\"id\":\"bob\"}").statusCode());
		assertTrue(Files.readString(server.home.resolve("configuration/repositories/ldapfile/users.properties")).contains("bob="));
		assertEquals(201, create(server, "ldapprofile", "LDAP_USERPROFILE", Ldap.data(",\"administrators\":[{\"login\":\"alice\",\"password\":\"x\"}]"), 9298).statusCode());
		// LDAP_USERPROFILE also accepts a user given only an id.
		HttpResponse<String> profile = users("POST", "", "ldapprofile", "{\"id\":\"bob\"}");
		assertEquals(201, profile.statusCode(), profile.body());
		assertTrue(users("GET", "", "ldapprofile", null).body().contains("{\"id\":\"bob\""));
	}
}
