/*
 * Starts one admin server with no extra options and checks, through its REST API, authenticated
 * listing, console commands, contributed monitoring servlets, the OpenAPI and HTML documentation,
 * stopping and starting the static repository repo1, and closing the server. Methods run by
 * @Order: unannotated ones fall between 1 and Integer.MAX_VALUE. So
 * stopsAndStartsTheStaticRepository runs first and closesTheServer runs last, after which the
 * shared server process has ended.
 */
package fr.brarivan.dsl.viewpoint.collab.server.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The jobs of the started server: login, listing, console commands, monitoring, documentation, static
 * repository start and stop, close.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ServerJobsTest {

	private static AdminServer server;

	@BeforeAll
	static void start() throws Exception {
		server = new AdminServer();
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	@Test
	void listsTheStaticRepositoryBehindAuthentication() throws Exception {
		HttpResponse<String> response = server.get("/api/v1.0/repositories");
		assertEquals(200, response.statusCode(), response.body());
		assertTrue(response.body().contains("{\"name\":\"repo1\",\"status\":\"ONLINE\",\"type\":\"STATIC\""), response.body());
		// A request built without the Authorization header gets 401.
		assertEquals(401, server.send(HttpRequest.newBuilder(server.uri("/api/v1.0/repositories"))).statusCode());
		// logins at the same time each see the whole store of the admins
		ExecutorService pool = Executors.newFixedThreadPool(16);
		List<Future<HttpResponse<String>>> calls = new ArrayList<>();
		// Sends 64 calls on 16 threads so that logins overlap; every one of them must answer 200.
		for (int i = 0; i < 64; i++) {
			calls.add(pool.submit(() -> server.get("/api/v1.0/repositories")));
		}
		for (Future<HttpResponse<String>> call : calls) {
			assertEquals(200, call.get().statusCode());
		}
		// shutdown only stops new tasks, and every call has already been awaited above.
		pool.shutdown();
	}

	@Test
	void runsConsoleCommands() throws Exception {
		HttpResponse<String> response = server.get("/api/v1.0/command?command=lb");
		assertEquals(200, response.statusCode(), response.body());
		// The output must contain a row with Active, 4 and REST Admin Server, matched with its
		// exact spacing.
		assertTrue(response.body().contains("|Active     |    4|REST Admin Server"), response.body());
		// Leaving out the command parameter, or naming an unknown command, gives 404.
		assertEquals(404, server.get("/api/v1.0/command").statusCode());
		HttpResponse<String> unknown = server.get("/api/v1.0/command?command=nosuchcommand");
		assertEquals(404, unknown.statusCode(), unknown.body());
	}

	@Test
	void servesContributedMonitoringServlets() throws Exception {
		assertEquals(200, server.get("/api/v1.0/specific/monitoring/health").statusCode());
		HttpResponse<String> metrics = server.get("/api/v1.0/specific/monitoring/metrics");
		assertEquals(200, metrics.statusCode());
		assertTrue(metrics.body().contains("\"heapUsed\""), metrics.body());
	}

	@Test
	void servesTheDocumentation() throws Exception {
		HttpResponse<String> openApi = server.get("/openapi/");
		assertEquals(200, openApi.statusCode());
		assertTrue(openApi.body().contains("openapi:"), openApi.body());
		HttpResponse<String> doc = server.get("/doc/");
		assertEquals(200, doc.statusCode());
		assertTrue(doc.body().contains("<html"), doc.body());
		// A missing file under /openapi/ gives 404.
		assertEquals(404, server.get("/openapi/nothing.yaml").statusCode());
	}

	@Test
	@Order(1)
	void stopsAndStartsTheStaticRepository() throws Exception {
		// Runs first, while repo1 is ONLINE, and must leave it ONLINE again for the listing test.
		assertEquals(200, server.get("/api/v1.0/repositories/stop/repo1").statusCode());
		assertTrue(server.get("/api/v1.0/repositories").body().contains("\"name\":\"repo1\",\"status\":\"OFFLINE\""));
		HttpResponse<String> start = server.get("/api/v1.0/repositories/start/repo1");
		assertEquals(200, start.statusCode(), start.body());
		assertTrue(server.get("/api/v1.0/repositories").body().contains("\"name\":\"repo1\",\"status\":\"ONLINE\""));
	}

	@Test
	@Order(Integer.MAX_VALUE)
	void closesTheServer() throws Exception {
		// The close call answers 200 before the process ends; waitFor allows 60 seconds and shows
		// the server log if it times out.
		assertEquals(200, server.get("/api/v1.0/close").statusCode());
		assertTrue(server.process.waitFor(60, TimeUnit.SECONDS), server.log());
		assertFalse(server.process.isAlive());
	}
}
