/*
 * Integration tests that share one server, started once for the class; start creates the
 * USERPROFILE repository r1 on H2 port 9393 with projects P1 and P2. Extraction, upload and
 * deletion answer 202 with a pid and links. awaitEnd polls the task route until running turns
 * false, and the log and results links are then downloaded by path. followsTheClientSettings runs
 * a separate server with its own project settings.
 */
package fr.brarivan.dsl.viewpoint.collab.server.admin;

import static fr.brarivan.dsl.viewpoint.collab.server.admin.RepositoriesJobsTest.ADMINISTRATORS;
import static fr.brarivan.dsl.viewpoint.collab.server.admin.RepositoriesJobsTest.create;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Projects: creation and listing on the repository, extraction, upload and deletion through the external client,
 * the status of its process, the downloads of its log and results.
 */
class ProjectsJobsTest {

	private static AdminServer server;

	@BeforeAll
	static void start() throws Exception {
		server = new AdminServer();
		// Each repository created in these tests gets its own H2 port, since validation refuses a
		// port already used by another h2 repository.
		assertEquals(201, create(server, "r1", "USERPROFILE", ADMINISTRATORS, 9393).statusCode());
		for (String project : new String[] {"P1", "P2"}) {
			assertEquals(201, server.call("POST", "/api/v1.0/projects", "{\"repositoryName\":\"r1\",\"projectName\":\"" + project + "\"}").statusCode());
		}
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	private static String member(HttpResponse<String> response, String name) {
		// The pattern takes the value after an optional [ and an optional quote, up to the next
		// quote, comma or ]. For "results":["a.zip","b.zip"], it returns a.zip, the first entry
		// only.
		Matcher matcher = Pattern.compile("\"" + name + "\":\\[?\"?([^\",\\]]*)").matcher(response.body());
		assertTrue(matcher.find(), response.body());
		return matcher.group(1);
	}

	private static HttpResponse<String> download(AdminServer server, String url) throws Exception {
		// Only the path of the link is kept and sent to this server's port, so the host and port
		// written in the link play no part.
		return server.get(URI.create(url).getPath());
	}

	private static void awaitEnd(AdminServer server, HttpResponse<String> task) throws Exception {
		String status = "/api/v1.0/tasks/" + member(task, "pid");
		// The first check needs the task to be running still, so a task that ends before this poll
		// fails the test. After up to 100 polls of 100 ms (about 10 seconds), the task must have
		// stopped.
		assertTrue(server.get(status).body().contains("\"running\":true"));
		for (int i = 0; i < 100 && server.get(status).body().contains("\"running\":true"); i++) {
			Thread.sleep(100);
		}
		assertTrue(server.get(status).body().contains("\"running\":false"));
	}

	@Test
	void createsAndListsProjects() throws Exception {
		String projects = server.get("/api/v1.0/projects/r1").body();
		assertTrue(projects.contains("{\"repositoryName\":\"r1\",\"projectName\":\"P1\",\"path\":\"P1\"},{\"repositoryName\":\"r1\",\"projectName\":\"P2\""), projects);
		HttpResponse<String> bob = server.call("POST", "/api/v1.0/users?repositoryName=r1", "{\"id\":\"bob\",\"password\":\"x\",\"permissions\":[\"P1\"]}");
		assertTrue(bob.body().contains("\"permissions\":[\"P1\"]"), bob.body());
		assertTrue(server.log().contains("'[REST Admin] Create Project P1'"));
		// repo1 comes from the copied configuration and is static, as the repository deletion test
		// shows; creating a project on it still answers 201.
		HttpResponse<String> onStatic = server.call("POST", "/api/v1.0/projects", "{\"repositoryName\":\"repo1\",\"projectName\":\"S1\"}");
		assertEquals(201, onStatic.statusCode(), onStatic.body());
	}

	@Test
	void refusesInvalidProjects() throws Exception {
		assertEquals(400, server.call("POST", "/api/v1.0/projects", "{\"repositoryName\":\"r1\",\"projectName\":\"\"}").statusCode());
		assertEquals(404, server.call("POST", "/api/v1.0/projects", "{\"repositoryName\":\"zz\",\"projectName\":\"P\"}").statusCode());
		assertEquals(201, create(server, "stopped", "USERPROFILE", ADMINISTRATORS, 9394).statusCode());
		assertEquals(200, server.get("/api/v1.0/repositories/stop/stopped").statusCode());
		// A stopped repository refuses new projects with 400 and has no project list (404), while
		// an unknown repository gives 404 on creation.
		assertEquals(400, server.call("POST", "/api/v1.0/projects", "{\"repositoryName\":\"stopped\",\"projectName\":\"P\"}").statusCode());
		assertEquals(404, server.get("/api/v1.0/projects/stopped").statusCode());
	}

	@Test
	void extractsUploadsAndDeletesProjectsThroughTheClient() throws Exception {
		HttpResponse<String> extraction = server.get("/api/v1.0/projects/r1/P1");
		assertEquals(202, extraction.statusCode(), extraction.body());
		// While the P1 extraction runs, a second extraction on the same repository is refused with
		// 409.
		assertEquals(409, server.get("/api/v1.0/projects/r1/P2").statusCode());
		awaitEnd(server, extraction);
		assertEquals(200, download(server, member(extraction, "log")).statusCode());
		HttpResponse<String> result = download(server, member(extraction, "results"));
		assertEquals(200, result.statusCode(), result.body());

		HttpResponse<String> all = server.get("/api/v1.0/projects/r1/*");
		// The * project name extracts every project of r1, so results lists one zip per project,
		// named after the project with a suffix of digits and underscores.
		assertTrue(all.body().matches(".*\"results\":\\[\"[^\"]*/P1_[0-9_]*\\.zip\",\"[^\"]*/P2_[0-9_]*\\.zip\"\\].*"), all.body());
		awaitEnd(server, all);
		assertEquals(404, server.get("/api/v1.0/projects/r1/nope").statusCode());

		HttpResponse<String> upload = server.call("POST", "/api/v1.0/projects/r1?sourcePath=/some/dir&overrideExistingProject=true", null);
		assertEquals(202, upload.statusCode(), upload.body());
		awaitEnd(server, upload);
		// The task log must show the client arguments built from the query: repoName,
		// overrideExistingProject and sourceToExport.
		assertTrue(download(server, member(upload, "log")).body().contains("-repoName r1 -overrideExistingProject true -sourceToExport /some/dir"));
		HttpResponse<String> deletion = server.call("DELETE", "/api/v1.0/projects/r1/P2", null);
		assertEquals(202, deletion.statusCode(), deletion.body());
		awaitEnd(server, deletion);
		assertTrue(download(server, member(deletion, "log")).body().contains("-repoName r1 -projectNameToDelete P2"));
		assertEquals(404, server.call("DELETE", "/api/v1.0/projects/r1/nope", null).statusCode());
	}

	@Test
	void followsTheClientSettings() throws Exception {
		String prefix = "-Dadmin.server.api.project.";
		AdminServer own = new AdminServer(prefix + "post.enabled=false", prefix + "get.impl.config.outputFolder=out",
				prefix + "get.impl.config.vm.args.10=-Dten", prefix + "get.impl.config.vm.args.2=-Dtwo", prefix + "get.impl.config.flag=on");
		try {
			assertEquals(201, create(own, "r1", "USERPROFILE", ADMINISTRATORS, 9395).statusCode());
			assertEquals(201, own.call("POST", "/api/v1.0/projects", "{\"repositoryName\":\"r1\",\"projectName\":\"P1\"}").statusCode());
			HttpResponse<String> extraction = own.get("/api/v1.0/projects/r1/P1");
			assertTrue(member(extraction, "results").matches(".*/api/v1.0/exports/projects/r1/P1_[0-9_]*\\.zip"), extraction.body());
			awaitEnd(own, extraction);
			assertEquals(200, download(own, member(extraction, "results")).statusCode());
			String line = download(own, member(extraction, "log")).body().lines().findFirst().orElse("");
			// The numbered vm.args settings come out in numeric order, -Dtwo before -Dten,
			// although "10" sorts before "2" as text; the output folder gets the repository name
			// appended.
			assertTrue(line.matches("client: --launcher.suppressErrors -noSplash -console -consoleLog -repoName r1 -projectName P1 -outputFolder out/r1 .*-vmargs -Dtwo -Dten -D.*"), line);
			assertTrue(line.contains(" -flag on "), line);
			HttpResponse<String> upload = own.call("POST", "/api/v1.0/projects/r1", null);
			// With post.enabled=false, the upload route answers 501 and gives a message in the
			// body.
			assertEquals(501, upload.statusCode());
			assertTrue(upload.body().contains("The project upload is not enabled"), upload.body());
		} finally {
			own.close();
		}
	}
}
