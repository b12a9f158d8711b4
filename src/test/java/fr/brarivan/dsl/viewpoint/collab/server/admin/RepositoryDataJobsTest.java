/*
 * Starts one admin server with the Net4j WebSocket transport enabled and creates repository r1,
 * holding project P1 and user bob, through the REST API. It then checks export, import, commit
 * history, monitoring and the /net4j endpoint against that server. All tests share the server and
 * r1, so the tests that add repositories (r2, stopped) use new names. Exports answer 202 with a
 * JSON body naming a url, and download polls that url until the file is stable. The import test
 * waits in the same way for the imported project to appear.
 */
package fr.brarivan.dsl.viewpoint.collab.server.admin;

import static fr.brarivan.dsl.viewpoint.collab.server.admin.RepositoriesJobsTest.ADMINISTRATORS;
import static fr.brarivan.dsl.viewpoint.collab.server.admin.RepositoriesJobsTest.create;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.lingala.zip4j.core.ZipFile;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The content of a repository: export, import, commit history, monitoring information; the Net4j WebSocket
 * transport.
 */
class RepositoryDataJobsTest {

	/**
	 * Set once in start and closed in stop, so repositories made by one test remain for the
	 * others.
	 */
	private static AdminServer server;

	@BeforeAll
	static void start() throws Exception {
		server = new AdminServer("-Dadmin.server.net4j.websocket.enabled=true");
		// Each repository created in this class is given a different last argument (9493, 9494,
		// 9495).
		assertEquals(201, create(server, "r1", "USERPROFILE", ADMINISTRATORS, 9493).statusCode());
		assertEquals(201, server.call("POST", "/api/v1.0/projects", "{\"repositoryName\":\"r1\",\"projectName\":\"P1\"}").statusCode());
		// bob gets permission on P1, which was created just above; the export and import tests
		// look for both names.
		assertEquals(201, server.call("POST", "/api/v1.0/users?repositoryName=r1", "{\"id\":\"bob\",\"password\":\"x\",\"permissions\":[\"P1\"]}").statusCode());
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	/**
	 * Posts the JSON options: "{}" asks for a plain XML export, while encryption and password ask
	 * for an encrypted zip.
	 */
	private static HttpResponse<String> export(String repository, String json) throws Exception {
		return server.call("POST", "/api/v1.0/repositories/export/" + repository, json);
	}

	private static HttpResponse<byte[]> download(HttpResponse<String> export) throws Exception {
		String url = export.body().replaceAll(".*\"url\":\"([^\"]*)\".*", "$1");
		HttpRequest.Builder request = HttpRequest.newBuilder(server.uri(URI.create(url).getPath()));
		request.header("Authorization", server.authorization);
		HttpResponse<byte[]> previous = null;
		// Makes at most 100 tries 200 ms apart, about 20 seconds, then throws AssertionError. A
		// response is returned only when it is 200, non-empty and byte-equal to the previous read,
		// so at least two reads are always made.
		for (int i = 0; i < 100; i++) {
			// the export is written in the background: it is read until two reads agree
			HttpResponse<byte[]> response = java.net.http.HttpClient.newHttpClient().send(request.build(),
					HttpResponse.BodyHandlers.ofByteArray());
			if (response.statusCode() == 200 && previous != null && response.body().length > 0
					&& java.util.Arrays.equals(previous.body(), response.body())) {
				return response;
			}
			previous = response;
			Thread.sleep(200);
		}
		throw new AssertionError("No export at " + url);
	}

	private static HttpResponse<String> history(String query) throws Exception {
		// Always asks for the history of r1; query carries options such as squashCommitHistory or
		// from and to.
		return server.get("/api/v1.0/specific/api/v1.0/repositories/history/r1" + query);
	}

	@Test
	void exportsARepositoryAsXmlOrAsAnEncryptedZip() throws Exception {
		HttpResponse<String> export = export("r1", "{}");
		assertEquals(202, export.statusCode(), export.body());
		String xml = new String(download(export).body(), StandardCharsets.UTF_8);
		assertTrue(xml.contains("P1") && xml.contains("bob"), xml);

		HttpResponse<String> encrypted = export("r1", "{\"encryption\":true,\"password\":\"pw\"}");
		// An encrypted export names a .zip file in its url.
		assertTrue(encrypted.body().contains(".zip\""), encrypted.body());
		Path zip = Files.createTempFile("export", ".zip");
		Files.write(zip, download(encrypted).body());
		ZipFile file = new ZipFile(zip.toFile());
		assertTrue(file.isEncrypted());
		// Extraction uses the same password that was given to the export.
		file.setPassword("pw");
		Path folder = Files.createTempDirectory("export");
		file.extractAll(folder.toString());
		try (java.util.stream.Stream<Path> files = Files.list(folder)) {
			// Only the first entry listed in the extracted folder is read, and it must mention
			// bob.
			assertTrue(Files.readString(files.findFirst().orElseThrow()).contains("bob"));
		}

		// Asking for encryption without a password is refused with 400, and an unknown repository
		// gives 404.
		HttpResponse<String> noPassword = export("r1", "{\"encryption\":true}");
		assertEquals(400, noPassword.statusCode());
		assertTrue(noPassword.body().contains("no password has been provided"), noPassword.body());
		assertEquals(404, export("nope", "{}").statusCode());
	}

	@Test
	void importsAnExportIntoAnotherRepository() throws Exception {
		// The export is downloaded first; it becomes the file part of a multipart/form-data body
		// built by hand.
		byte[] xml = download(export("r1", "{}")).body();
		assertEquals(201, create(server, "r2", "USERPROFILE", ADMINISTRATORS, 9494).statusCode());
		String boundary = "export-boundary";
		// Parts open with --boundary and CRLF, and the body closes with --boundary--. The XML goes
		// in as raw bytes, so the pieces are joined as bytes.
		byte[] body = concat(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"r1.xml\"\r\n"
				+ "Content-Type: text/xml\r\n\r\n").getBytes(StandardCharsets.UTF_8), xml, ("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		HttpResponse<String> imported = server.send(HttpRequest.newBuilder(server.uri("/api/v1.0/repositories/import/r2"))
				.header("Authorization", server.authorization).header("Content-Type", "multipart/form-data; boundary=" + boundary)
				.POST(HttpRequest.BodyPublishers.ofByteArray(body)));
		assertEquals(202, imported.statusCode(), imported.body());
		// The import answers 202 and goes on running, so this polls up to 100 times, 100 ms apart,
		// until P1 is listed; the assertion below fails if it never appears.
		for (int i = 0; i < 100 && !server.get("/api/v1.0/projects/r2").body().contains("P1"); i++) {
			Thread.sleep(100);
		}
		assertTrue(server.get("/api/v1.0/projects/r2").body().contains("\"projectName\":\"P1\""));
		assertTrue(server.get("/api/v1.0/users?repositoryName=r2").body().contains("\"id\":\"bob\""));
		// After the import, r2 must still be ONLINE.
		assertTrue(server.get("/api/v1.0/repositories").body().contains("{\"name\":\"r2\",\"status\":\"ONLINE\""));

		// A file part with an empty body is refused with 400.
		HttpResponse<String> empty = server.send(HttpRequest.newBuilder(server.uri("/api/v1.0/repositories/import/r2"))
				.header("Authorization", server.authorization).header("Content-Type", "multipart/form-data; boundary=" + boundary)
				.POST(HttpRequest.BodyPublishers.ofString("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"e.xml\"\r\n\r\n\r\n--" + boundary + "--\r\n")));
		assertEquals(400, empty.statusCode());
		assertTrue(empty.body().contains("No data has been provided for the import."), empty.body());
	}

	/**
	 * Joins the arrays, in argument order, into one new array.
	 */
	private static byte[] concat(byte[]... parts) {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		for (byte[] part : parts) {
			out.writeBytes(part);
		}
		return out.toByteArray();
	}

	@Test
	void givesTheCommitHistory() throws Exception {
		// With no query the history is squashed: comments are joined by an escaped newline, so the
		// project creation and the user profile commit share one entry.
		HttpResponse<String> squashed = history("");
		assertEquals(200, squashed.statusCode(), squashed.body());
		assertTrue(squashed.body().contains("\"user\":\"WEB_ADMIN\""), squashed.body());
		assertTrue(squashed.body().contains("[REST Admin] Create Project P1\\n[User Profile]"), squashed.body());
		// Unsquashed and with changes, each commit keeps its own comment, followed by properties
		// such as newObjects.
		HttpResponse<String> detailed = history("?squashCommitHistory=false&includeChanges=true");
		assertTrue(detailed.body().contains("\"comment\":\"[REST Admin] Create Project P1\",\"properties\":[{\"key\":\"newObjects\""), detailed.body());
		// A from later than to is refused, and so is a from that is not a date-time.
		assertTrue(history("?from=2020-01-01T00:00:00&to=2019-01-01T00:00:00").body().contains("should be earlier than the"));
		assertTrue(history("?from=yesterday").body().contains("Could not parse yesterday"));
	}

	@Test
	void refusesStoppedRepositories() throws Exception {
		// Created with null type and data and then stopped; export and history must both answer
		// 400 for it.
		assertEquals(201, create(server, "stopped", null, null, 9495).statusCode());
		assertEquals(200, server.get("/api/v1.0/repositories/stop/stopped").statusCode());
		assertEquals(400, export("stopped", "{}").statusCode());
		assertEquals(400, server.get("/api/v1.0/specific/api/v1.0/repositories/history/stopped").statusCode());
	}

	@Test
	void givesMonitoringInformation() throws Exception {
		HttpResponse<String> info = server.get("/api/v1.0/specific/monitoring/info");
		assertEquals(200, info.statusCode(), info.body());
		// The regex needs, in this order in the body, a started repository, a nonzero last object
		// id, registered users, and zero opened sessions.
		assertTrue(info.body().matches(".*\"nbStartedRepo\":[1-9].*\"maxLastObjectId\":[1-9].*\"totalRegisteredUsers\":[1-9].*\"nbOpenedSessions\":0.*"), info.body());
	}

	@Test
	void servesTheWebSocketTransportWhenEnabled() throws Exception {
		// With the transport enabled, a plain GET on /net4j gets 426; a second server started
		// without the option gives 404 there.
		assertEquals(426, server.get("/net4j").statusCode());
		try (AdminServer without = new AdminServer()) {
			assertEquals(404, without.get("/net4j").statusCode());
		}
	}
}
