package fr.brarivan.dsl.viewpoint.collab.server.admin.internal.project;

import fr.brarivan.dsl.viewpoint.collab.server.admin.api.AdminServerConfigurationHelper;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.LocalClientCall;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ConcurrentModificationException;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.runtime.Platform;

/**
 * The Exporter application call implementation.
 */
public final class ExportCall extends LocalClientCall {

	/** The one and only instance. */
	public static final ExportCall INSTANCE = new ExportCall();


	/** Args. */

	private static final String REPO_ARG = "repoName";

	private static final String SRC_ARG = "sourceToExport";

	private static final String OVERRIDE_EXIST_ARG = "overrideExistingProject";

	private static final String DEL_ARG = "projectNameToDelete";




	private ExportCall() {
		// The default properties name the exporter application and a data location in an _export
		// folder under the workspace location.
		super("admin.server.api.project.post.impl.config", getDefaultConfig());
	}

	private static Properties getDefaultConfig() {
		final Properties result = new Properties();

		result.setProperty(APP_ID, "fr.brarivan.dsl.viewpoint.collab.exporter");
		result.setProperty(WS_PATH_ID, Platform.getLocation().append("_export").toOSString());

		return result;
	}

	/**
	 * Launches the exporter application.
	 * 
	 * @param repoName              the name of the REPOSITORY, cannot be {@code null}
	 * @param override              the value of the parameter "overrideExistingProject", cannot be {@code null}
	 * @param path 					the path of the export, can be {@code null}
	 * 
	 * @return an {@link ExportCall.Invocation exporter invocation} that allows - among other things - to "know" where
	 *         the results of the export can be found.
	 */
	public Invocation perform(String repoName, boolean override, String path) throws IOException, ConcurrentModificationException {
		Path logsFolder = Paths.get(AdminServerConfigurationHelper.getInstance()
				.getLocalClientCallLogsDirectoryPath(), "logs");
		// Each call gets its own uniquely named temporary log in the logs folder; an IOException
		// is thrown if that folder cannot be used.
		final File redirectedLog = Files.createTempFile(logsFolder, "ExportCall", ".log").toFile();
		// The invocation keeps the process id and the log file so the caller can follow the run.
		return new Invocation(runSingleInstance(() -> {
			// For example, repoName "r" and override true give [-repoName, r,
			// -overrideExistingProject, true].
			Stream<String> args = Stream.of(ARG_PREFIX + REPO_ARG, repoName, ARG_PREFIX + OVERRIDE_EXIST_ARG, Boolean.toString(override));
			// A null path leaves the -sourceToExport pair out entirely.
			if (path != null) {
				args = Stream.concat(args, Stream.of(ARG_PREFIX + SRC_ARG, path));
			}
			return execute(redirectedLog, args.collect(Collectors.toList()));
		}).pid(), redirectedLog);
	}
	
	/**
	 * Launches the exporter application.
	 * 
	 * @param repoName              the name of the REPOSITORY, cannot be {@code null}
	 * @param projectNameToDelete   the name of the VP to delete on the remote server (can be {@code null}), will delete all the data related
	 * 
	 * @return an {@link ExportCall.Invocation exporter invocation} that allows - among other things - to "know" where
	 *         the results of the export can be found.
	 */
	public Invocation performDelete(String repoName, String projectNameToDelete) throws IOException, ConcurrentModificationException {
		Path logsFolder = Paths.get(AdminServerConfigurationHelper.getInstance()
				.getLocalClientCallLogsDirectoryPath(), "logs");
		final File redirectedLog = Files.createTempFile(logsFolder, "ExportCall", ".log").toFile();
		return new Invocation(runSingleInstance(() -> {
			// A null projectNameToDelete is passed on as a null element in the argument list.
			Stream<String> args = Stream.of(ARG_PREFIX + REPO_ARG, repoName, ARG_PREFIX + DEL_ARG, projectNameToDelete);
			return execute(redirectedLog, args.collect(Collectors.toList()));
		}).pid(), redirectedLog);
	}
}
