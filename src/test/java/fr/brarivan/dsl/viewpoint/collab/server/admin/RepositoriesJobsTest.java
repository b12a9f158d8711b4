/*
 * Integration tests on one server shared by the class. Each test creates repositories with
 * distinct names and H2 ports, so the tests do not clash in any order. repository builds the JSON
 * body, and create posts it. The restart test runs a server of its own.
 */
package fr.brarivan.dsl.viewpoint.collab.server.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Dynamic repositories: creation for each authentication type and its refusals, listing, start and stop, deletion,
 * restart of the server.
 */
class RepositoriesJobsTest {

	private static AdminServer server;

	@BeforeAll
	static void start() throws Exception {
		server = new AdminServer();
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	/**
	 * With a null authentication type, both authentication members are left out, and the port is
	 * always sent as a JSON string. For example, r1 with no authentication on 9193 gives
	 * {"repositoryName":"r1","datasourceType":"h2","datasourceData":{"port":"9193"}}.
	 */
	static String repository(String name, String authentication, String data, int port) {
		return "{\"repositoryName\":\"" + name + "\"," + (authentication == null ? ""
				: "\"authenticationType\":\"" + authentication + "\",\"authenticationData\":" + data + ",")
				+ "\"datasourceType\":\"h2\",\"datasourceData\":{\"port\":\"" + port + "\"}}";
	}

	static HttpResponse<String> create(AdminServer server, String name, String authentication, String data, int port)
			throws Exception {
		return server.call("POST", "/api/v1.0/repositories", repository(name, authentication, data, port));
	}

	/**
	 * USERPROFILE repositories take this administrators list, and FILE ones take the USERS list
	 * below.
	 */
	static final String ADMINISTRATORS = "{\"administrators\":[{\"login\":\"admin\",\"password\":\"pw\"}]}";

	static final String USERS = "{\"users\":[{\"login\":\"u1\",\"password\":\"pw\"}]}";

	@Test
	void createsListsStopsStartsAndDeletesARepository() throws Exception {
		HttpResponse<String> created = create(server, "r1", "USERPROFILE", ADMINISTRATORS, 9193);
		assertEquals(201, created.statusCode(), created.body());
		assertTrue(created.body().contains("\"status\":\"ONLINE\""), created.body());
		Path folder = server.home.resolve("configuration/repositories/r1");
		// Creation writes the configuration file and init.json, plus the properties files of the
		// authentication type, into the repository's own folder.
		for (String file : new String[] {"r1.xml", "init.json", "administrator.properties", "userprofile-config.properties"}) {
			assertTrue(Files.exists(folder.resolve(file)), file);
		}
		assertTrue(server.get("/api/v1.0/repositories").body().contains(
				"{\"name\":\"r1\",\"status\":\"ONLINE\",\"type\":\"DYNAMIC\",\"authenticationType\":\"USERPROFILE\",\"datasourceType\":\"h2\"}"));

		assertEquals(200, server.get("/api/v1.0/repositories/stop/r1").statusCode());
		assertTrue(server.get("/api/v1.0/repositories").body().contains("{\"name\":\"r1\",\"status\":\"OFFLINE\""));
		// The second stop is checked only by its message, while a second start must answer 400.
		assertTrue(server.get("/api/v1.0/repositories/stop/r1").body().contains("not started"));
		assertEquals(200, server.get("/api/v1.0/repositories/start/r1").statusCode());
		HttpResponse<String> again = server.get("/api/v1.0/repositories/start/r1");
		assertEquals(400, again.statusCode());
		assertTrue(again.body().contains("not stopped"), again.body());
		assertEquals(404, server.get("/api/v1.0/repositories/start/nope").statusCode());

		assertEquals(200, server.call("DELETE", "/api/v1.0/repositories/r1", null).statusCode());
		// Deletion removes the whole folder of the repository; a second delete then finds nothing
		// (404), and repo1 from the copied configuration is refused as static.
		assertFalse(Files.exists(folder));
		assertFalse(server.get("/api/v1.0/repositories").body().contains("\"r1\""));
		assertEquals(404, server.call("DELETE", "/api/v1.0/repositories/r1", null).statusCode());
		HttpResponse<String> deleteStatic = server.call("DELETE", "/api/v1.0/repositories/repo1", null);
		assertEquals(400, deleteStatic.statusCode());
		assertTrue(deleteStatic.body().contains("Static repository not managed on this service."));
	}

	@Test
	void deletesARepositoryAndKeepsItsDatabase() throws Exception {
		assertEquals(201, create(server, "keptdb", null, null, 9206).statusCode());
		assertEquals(201, server.call("POST", "/api/v1.0/projects", "{\"repositoryName\":\"keptdb\",\"projectName\":\"P1\"}").statusCode());
		// deleteDatabase=false keeps the database folder, so recreating keptdb on the same port
		// finds project P1 again.
		HttpResponse<String> deleted = server.call("DELETE", "/api/v1.0/repositories/keptdb?deleteDatabase=false", null);
		assertEquals(200, deleted.statusCode());
		assertTrue(Files.exists(server.home.resolve("configuration/repositories/keptdb/database")));
		assertFalse(server.get("/api/v1.0/repositories").body().contains("\"keptdb\""));
		assertEquals(201, create(server, "keptdb", null, null, 9206).statusCode());
		assertTrue(server.get("/api/v1.0/projects/keptdb").body().contains("P1"));
	}

	@Test
	void createsARepositoryOfEachAuthenticationType() throws Exception {
		assertEquals(201, create(server, "file1", "FILE", USERS, 9194).statusCode());
		assertEquals(201, create(server, "none1", null, null, 9195).statusCode());
		assertEquals(201, create(server, "ldap1", "LDAP", Ldap.data(""), 9196).statusCode());
		// LDAP_FILE and LDAP_USERPROFILE take the LDAP members plus their users or administrators,
		// which Ldap.data appends after the dnPattern member.
		assertEquals(201, create(server, "ldapfile1", "LDAP_FILE", Ldap.data(",\"users\":[{\"login\":\"alice\",\"password\":\"x\"}]"), 9197).statusCode());
		HttpResponse<String> ldapProfile = create(server, "ldapprofile1", "LDAP_USERPROFILE", Ldap.data(",\"administrators\":[{\"login\":\"alice\",\"password\":\"x\"}]"), 9198);
		assertEquals(201, ldapProfile.statusCode(), ldapProfile.body());
		String list = server.get("/api/v1.0/repositories").body();
		for (String type : new String[] {"FILE", "LDAP", "LDAP_FILE", "LDAP_USERPROFILE"}) {
			assertTrue(list.contains("\"status\":\"ONLINE\",\"type\":\"DYNAMIC\",\"authenticationType\":\"" + type + "\""), list);
		}
	}

	@Test
	void refusesInvalidRepositories() throws Exception {
		// taken holds port 9199, which samePort reuses below to trigger the port check; the second
		// taken uses a free port, so only its name is refused.
		assertEquals(201, create(server, "taken", null, null, 9199).statusCode());
		HttpResponse<String> twice = create(server, "taken", null, null, 9200);
		assertEquals(400, twice.statusCode());
		assertTrue(twice.body().contains("already exists"), twice.body());
		assertEquals(400, create(server, "with space", null, null, 9201).statusCode());
		HttpResponse<String> oracle = server.call("POST", "/api/v1.0/repositories",
				repository("oracle1", null, null, 9202).replace("\"h2\"", "\"oracle\""));
		assertTrue(oracle.body().contains("not handled by any extensions"), oracle.body());
		HttpResponse<String> port = create(server, "samePort", null, null, 9199);
		assertEquals(400, port.statusCode());
		assertTrue(port.body().contains("The port number is already in use by another H2 Server."), port.body());
		// The port 0 is written as "0" and then replaced by "abc", so the port is text that is not
		// a number.
		assertTrue(server.call("POST", "/api/v1.0/repositories", repository("noPort", null, null, 0).replace("\"0\"", "\"abc\""))
				.body().contains("The port number must be an integer."));
		HttpResponse<String> noAdministrator = create(server, "noAdmin", "USERPROFILE", "{\"administrators\":[]}", 9203);
		assertEquals(400, noAdministrator.statusCode());
		assertTrue(noAdministrator.body().contains("The list of administrators is empty."), noAdministrator.body());
	}

	@Test
	void refusesToStartARepositoryWhoseConfigurationWasEdited() throws Exception {
		assertEquals(201, create(server, "edited", null, null, 9204).statusCode());
		assertEquals(200, server.get("/api/v1.0/repositories/stop/edited").statusCode());
		Path xml = server.home.resolve("configuration/repositories/edited/edited.xml");
		// Editing the configuration file while the repository is stopped makes it differ from
		// init.json, and the start answers 500.
		Files.writeString(xml, Files.readString(xml).replace("supportingEcore", "supportingNothing"));
		HttpResponse<String> start = server.get("/api/v1.0/repositories/start/edited");
		assertEquals(500, start.statusCode());
		assertTrue(start.body().contains("is not valid compared to the init.json file"), start.body());
	}

	@Test
	void restartsRepositoriesWithTheServerAndLogsTheirActivity() throws Exception {
		AdminServer own = new AdminServer();
		try {
			assertEquals(201, create(own, "kept", "USERPROFILE", ADMINISTRATORS, 9205).statusCode());
			// restart closes the server through the API and starts it again on the same folder, so
			// kept must come back online and its commit must appear in the log.
			own.restart();
			assertTrue(own.get("/api/v1.0/repositories").body().contains("{\"name\":\"kept\",\"status\":\"ONLINE\""));
			assertTrue(own.log().contains("Commit on 'kept' by 'CDO_SYSTEM'"), own.log());
		} finally {
			own.close();
		}
	}
}
