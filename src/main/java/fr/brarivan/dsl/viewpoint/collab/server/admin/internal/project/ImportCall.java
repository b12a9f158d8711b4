/*
 * Starts the importer application as a separate local process through LocalClientCall. perform
 * builds the command-line and VM arguments from the repository name, an optional project name and
 * the defaultArgs options for timestamp and output folder. It returns an ImportInvocation holding
 * the process pid, the log file and the file-name suffix. getResultFile and getRootPath recompute
 * the output location from the same defaultArgs, so they predict where the importer writes its
 * result.
 */
package fr.brarivan.dsl.viewpoint.collab.server.admin.internal.project;

import fr.brarivan.dsl.viewpoint.collab.server.admin.api.AdminServerConfigurationHelper;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.LocalClientCall;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.Platform;

/**
 * The Importer application call.
 */
public final class ImportCall extends LocalClientCall {
	/**
	 * When this value is given as the project name, no projectName argument is sent, so the
	 * importer receives only the repository.
	 */
	public static final String ALL_PROJECTS = "*";

	/** The one and only instance. */
	public static final ImportCall INSTANCE = new ImportCall();

	/** Args. */
	private static final String REPO_ARG = "repoName";

	private static final String RESULT_EXTENSION = ".zip";

	/**
	 * This is passed as a VM argument carrying the same suffix the invocation uses. The importer's
	 * file names then match the paths computed by getResultFile.
	 */
	private static final String TIMESTAMP_SYSPROPERTY = "-Dfr.obeo.viewpoint.collab.importer.internal.util.forceTimestampSuffix";

	private static final String WITH_TIMESTAMP = "addTimestampToResultFiles";

	private static final String IS_ARCHIVE = "archiveProject";

	private static final String PROJECT_ARG = "projectName";

	private static final String OUTPUT_FOLDER = "outputFolder";

	private static final String LOG_FOLDER = "logFolder";


	public class ImportInvocation extends Invocation {

		final String suffix;
		private String repository;

		protected ImportInvocation(long pid, String repoName, String suffix, File log) {
			super(pid, log);

			// The archive flag is read under the bare key and defaults to true. Unless it is set
			// to "false", ".zip" is appended, so an empty suffix becomes ".zip".
			if (Boolean.parseBoolean(defaultArgs.getOrDefault(IS_ARCHIVE, Boolean.toString(true)))) {
				this.suffix = suffix + RESULT_EXTENSION;
			} else {
				this.suffix = suffix;
			}
			this.repository = repoName;
		}

		/**
		 * If an output folder is configured, results sit in a per-repository subfolder, matching
		 * the outputFolder/repoName argument passed by perform. For example, project "P" in
		 * repository "R" with suffix ".zip" resolves to root/R/P.zip, or root/P.zip without an
		 * output folder.
		 */
		public Path getResultFile(String projectName) {
			String outputFolderPath = defaultArgs.get(ARG_PREFIX + OUTPUT_FOLDER);
			if (StringUtil.isEmpty(outputFolderPath)) {
				return Paths.get(getRootPath(), projectName + suffix);
			} else {
				return Paths.get(getRootPath(), repository, projectName + suffix);
			}
		}
	}

	public String getRootPath() {
		String rootPath = getWsPath();
		String outputFolderPath = defaultArgs.get(ARG_PREFIX + OUTPUT_FOLDER);

		// An absolute output folder is used as is. A relative one is resolved against the
		// workspace path when that path is absolute, and otherwise used alone. For example,
		// workspace "/w/_import" with "out" gives "/w/_import/out".
		if (!StringUtil.isEmpty(outputFolderPath)) {
			final Path path = Paths.get(outputFolderPath);

			if (path.isAbsolute())
				rootPath = path.toString();
			else {
				final Path wsPath = Paths.get(rootPath);
				if (wsPath.isAbsolute()) {
					rootPath = wsPath.resolve(outputFolderPath).toString();
				} else {
					rootPath = outputFolderPath;
				}
			}
		}

		return rootPath;
	}

	private ImportCall() {
		super("admin.server.api.project.get.impl.config", getDefaultConfig());
	}

	private static Properties getDefaultConfig() {
		final Properties result = new Properties();

		result.setProperty(APP_ID, "fr.brarivan.dsl.viewpoint.collab.importer");
		result.setProperty(WS_PATH_ID, Platform.getLocation().append("_import").toOSString());

		return result;
	}

	
	/**
	 * Launches the importer application. If {@code remoteProjectName} is {@link #ALL_PROJECTS}, the whole repository
	 * will be imported.
	 * 
	 * @param repoName          the name of the REPOSITORY, cannot be {@code null}
	 * @param remoteProjectName name of the project remote in the REPOSITORY, cannot be {@code null}
	 * 
	 * @return an {@link ImportCall.Invocation importer invocation} that allows - among other things - to "know" where
	 *         the results of the import can be found.
	 * @throws ConcurrentModificationException if an other call is using the {@link #getLogFile() same log file} and
	 *                                         {@link #runSingleInstance(java.util.concurrent.Callable) singleInstance
	 *                                         is true}.
	 */
	public ImportInvocation perform(String repoName, String remoteProjectName) throws IOException, ConcurrentModificationException {
		final List<String> args = new ArrayList<>();
		args.add(ARG_PREFIX + REPO_ARG);
		args.add(repoName);
		if (!ALL_PROJECTS.equals(remoteProjectName)) {
			args.add(ARG_PREFIX + PROJECT_ARG);
			args.add(remoteProjectName);
		}

		String suffix = "";
		final List<String> vmArgs = new ArrayList<>();
		// The timestamp defaults to on. It is computed once so the VM argument and the returned
		// invocation share the exact same suffix.
		if (Boolean.parseBoolean(defaultArgs.getOrDefault(WITH_TIMESTAMP, Boolean.toString(true)))) {
			suffix = new SimpleDateFormat("_yyyyMMdd_HHmmss").format(new Date());
			
			vmArgs.add(TIMESTAMP_SYSPROPERTY + "=" + suffix);
		}

		String outputFolderPath = defaultArgs.get(ARG_PREFIX + OUTPUT_FOLDER);
		if (!StringUtil.isEmpty(outputFolderPath)) {
			args.add(ARG_PREFIX + OUTPUT_FOLDER);
			// The repository name is appended here, which is why getResultFile adds the repository
			// segment only when an output folder is set.
			args.add(Paths.get(outputFolderPath, repoName).toString());
		}

		Path logsFolder = Paths.get(AdminServerConfigurationHelper.getInstance()
				.getLocalClientCallLogsDirectoryPath(), "logs");
		final File redirectedLog = Files.createTempFile(logsFolder, "ImportCall", ".log").toFile();
		// The pid of the process started by runSingleInstance, together with the repository,
		// suffix and log file, builds the invocation used later to locate results.
		return new ImportInvocation(runSingleInstance(() -> execute(redirectedLog, args, vmArgs)).pid(), repoName,
				suffix, redirectedLog);
	}
}
