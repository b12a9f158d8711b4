/*
 * Test fixture that runs the server as an OSGi child process. The constructor copies the assembled
 * configuration into a temporary home, picks a port and calls start. start polls the log and the
 * secret file until the server reports it has started, then builds the Basic header that call adds
 * to every request. restart reuses the same home and port, so data from one run is seen by the
 * next; close ends the process and deletes the home.
 */
package fr.brarivan.dsl.viewpoint.collab.server.admin;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.stream.Stream;

/**
 * The assembled server (target/server) started as a child process in a folder of its own, on a free port, and
 * called over HTTP with the admin token it writes to secret.txt.
 */
public final class AdminServer implements AutoCloseable {

	private static final Path SERVER = Paths.get(System.getProperty("server.dir", "target/server")).toAbsolutePath();

	private final HttpClient client = HttpClient.newHttpClient();

	final Path home;

	final int port;

	private final List<String> settings;

	Process process;

	String authorization;

	private int starts;

	/**
	 * Starts a server with a fresh configuration.
	 * 
	 * @param settings
	 *            extra -D settings
	 */
	public AdminServer(String... settings) throws Exception {
		home = Files.createTempDirectory("admin-server");
		copy(SERVER.resolve("configuration"), home.resolve("configuration"));
		// The port is chosen once and kept across restarts, so paths and URIs built before a
		// restart still reach the server.
		port = freePort();
		this.settings = List.of(settings);
		start();
	}

	/**
	 * Stops the server (as a user does, with the close route) and starts it again on the same folder.
	 */
	void restart() throws Exception {
		get("/api/v1.0/close");
		// Waiting for the old process to exit keeps the new one from starting while the old one
		// still holds the port and the configuration folder.
		process.waitFor();
		start();
	}

	private void start() throws Exception {
		List<String> command = new java.util.ArrayList<>(List.of("java", "-Dadmin.server.jetty.http.port=" + port,
				"-Dadmin.server.api.project.get.impl.config.exe=" + SERVER.resolve("stubs/eclipse"),
				"-Dadmin.server.api.project.post.impl.config.exe=" + SERVER.resolve("stubs/eclipse")));
		command.addAll(settings);
		command.addAll(List.of("-jar", SERVER.resolve("plugins/org.eclipse.osgi.jar").toString(), "-configuration",
				home.resolve("configuration").toString(), "-data", home.resolve("workspace").toString(), "-consoleLog"));
		// The log is appended to, not overwritten, so after a restart it holds both runs;
		// started() relies on this to count start messages.
		process = new ProcessBuilder(command).directory(home.toFile()).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.appendTo(home.resolve("server.log").toFile())).start();
		Path secret = home.resolve("configuration/secret.txt");
		starts++;
		// Polls every 100 ms, up to 600 times (about 60 seconds), and stops early once the secret
		// file is non-empty and the start count is reached; a dead process throws with the log. If
		// the limit is hit, the secret is read anyway.
		for (int i = 0; i < 600 && !(Files.exists(secret) && Files.size(secret) > 0 && started()); i++) {
			if (!process.isAlive()) {
				throw new IllegalStateException("The server stopped:\n" + log());
			}
			Thread.sleep(100);
		}
		authorization = "Basic " + Base64.getEncoder()
				.encodeToString(("admin:" + Files.readString(secret).trim()).getBytes(StandardCharsets.UTF_8));
	}

	/** Whether the administration server has started (its repositories included) as many times as it was run. */
	private boolean started() throws IOException {
		// Splitting with limit -1 keeps trailing empty parts, so n messages give n + 1 parts. For
		// example, on the second start with two messages logged, there are 3 parts, and 3 > 2
		// holds.
		return log().split("REST Admin - Administration server started.", -1).length > starts;
	}

	URI uri(String path) {
		return URI.create("http://localhost:" + port + path);
	}

	HttpResponse<String> send(HttpRequest.Builder request) throws IOException, InterruptedException {
		return client.send(request.timeout(Duration.ofSeconds(60)).build(), HttpResponse.BodyHandlers.ofString());
	}

	/** An authenticated request. */
	HttpResponse<String> call(String method, String path, String json) throws IOException, InterruptedException {
		return send(HttpRequest.newBuilder(uri(path)).header("Authorization", authorization)
				.header("Content-Type", "application/json").method(method,
						json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json)));
	}

	HttpResponse<String> get(String path) throws IOException, InterruptedException {
		return call("GET", path, null);
	}

	String log() throws IOException {
		return Files.readString(home.resolve("server.log"));
	}

	private static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	private static void copy(Path from, Path to) throws IOException {
		try (Stream<Path> files = Files.walk(from)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				// Files.walk yields the root before its entries and each folder before its
				// children, so every target folder exists before anything is copied into it.
				Files.copy(file, to.resolve(from.relativize(file).toString()));
			}
		}
	}

	@Override
	public void close() throws Exception {
		if (process.isAlive()) {
			process.destroy();
			if (!process.waitFor(30, java.util.concurrent.TimeUnit.SECONDS)) {
				process.destroyForcibly();
			}
		}
		try (Stream<Path> files = Files.walk(home)) {
			// Reverse order puts children before their parent folders, so each folder is already
			// empty when it is deleted; File.delete only returns false on failure, and that result
			// is ignored.
			files.sorted(java.util.Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
	}
}
