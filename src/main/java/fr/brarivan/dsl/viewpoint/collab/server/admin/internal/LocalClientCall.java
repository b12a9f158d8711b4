/*
 * Builds and runs the command line that launches a separate Eclipse executable as a client
 * process. Configuration comes from global keys starting with the prefix and a dot, over optional
 * default properties, with an external properties file named by the prefix plus "File" loaded on
 * top. The key "exe" chooses the executable, "vm.args.N" keys become ordered JVM arguments, and
 * any other key becomes a "-key value" pair. Subclasses call execute, optionally through
 * runSingleInstance, which allows only one live process per instance.
 */
package fr.brarivan.dsl.viewpoint.collab.server.admin.internal;

import fr.brarivan.dsl.viewpoint.collab.server.admin.api.AdminServerConfigurationHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Platform;

/**
 * Helper class to prepare and launch an Eclipse application used as a
 * client.
 */
public class LocalClientCall {

	protected static final String APP_ID = "application";

	protected static final String WS_PATH_ID = "data";

	protected static final String ARG_PREFIX = "-";

	private static final String WINDOWS_EXE_EXTENSION = ".exe";

	private static final String WINDOWS_CONSOLE_EXTENSION = "c" + WINDOWS_EXE_EXTENSION;

	private static final String EXTERNAL_FILE_SUFFIX = "File";

	private static final String EXE_PROP = "exe";

	private static final String NO_POPUP_ERROR_FLAG = "--launcher.suppressErrors";

	private static final String CONSOLE_FLAG = "-console";

	private static final String CONSOLE_LOG_FLAG = "-consoleLog";

	private static final String HEADLESS_FLAG = "-noSplash";

	private static final String VM_ARG_PREFIX = "vm.args.";

	private static final String ECLIPSE_VM_ARG = "-vmargs";

	private static final String DEFAULT_EXE_PATH = "../../eclipse";

	private final ILog log = Platform.getLog(getClass());

	protected final Map<String, String> defaultArgs;

	private final Collection<String> defaultVmArgs;

	private final String exePath;

	private final String wsPath;

	private Process single;

	public LocalClientCall(String prefix) {
		this(prefix, null);
	}

	public LocalClientCall(String prefix, Properties defaultProps) {
		// Values loaded from the external file overwrite inline values with the same key, while
		// the default properties only fill keys that neither source sets.
		final Properties configuration = extractInlineProperties(prefix, defaultProps);
		loadExternalProperties(prefix, configuration);

		String exeValue = configuration.getProperty(EXE_PROP, DEFAULT_EXE_PATH);
		// On Windows a value without ".exe" gets "c.exe" appended, so the default "../../eclipse"
		// becomes "../../eclipsec.exe".
		if (Platform.OS_WIN32.equals(Platform.getOS()) && !exeValue.toLowerCase().endsWith(WINDOWS_EXE_EXTENSION)) {
			// Use the console launcher on windows.
			exeValue += WINDOWS_CONSOLE_EXTENSION;
		}
		exePath = Paths.get(exeValue).toString();
		wsPath = configuration.getProperty(WS_PATH_ID);

		defaultArgs = buildDefaultAppArgs(configuration);
		defaultVmArgs = buildDefaultVmArgs(configuration);
	}

	protected String getWsPath() {
		return wsPath;
	}

	private void loadExternalProperties(String prefix, final Properties props) {
		final Object configFile = AdminServerConfigurationHelper.getInstance().get(prefix + EXTERNAL_FILE_SUFFIX);
		if (configFile instanceof String) {
			try (InputStream cfgFile = new FileInputStream(Paths.get((String) configFile).toFile());) {
				props.load(cfgFile);
			} catch (IOException e) {
				log.error("Fail to load client configuration of " + prefix, e);
			}
		}
	}

	/**
	 * Keeps each key that is neither "exe" nor a VM argument and prefixes it with "-", so
	 * "application=x" becomes the pair "-application" and "x".
	 */
	private static Map<String, String> buildDefaultAppArgs(Properties config) {
		return config.stringPropertyNames().stream().filter(LocalClientCall::isArg)
				.collect(Collectors.toMap(it -> ARG_PREFIX + it, config::getProperty));
	}

	private static Properties extractInlineProperties(String prefix, Properties defaultProps) {
		// extract inline properties with prefix
		final String inlinePrefix = prefix + ".";
		final AdminServerConfigurationHelper globalConfig = AdminServerConfigurationHelper.getInstance();
		final Properties result = new Properties(defaultProps);
		globalConfig.getKeys().stream().filter(it -> it.startsWith(inlinePrefix))
				.forEach(it -> result.put(it.substring(inlinePrefix.length()), globalConfig.get(it)));
		return result;
	}

	/**
	 * Sorts VM arguments by their numeric suffix, so "vm.args.1" comes before "vm.args.2", and a
	 * non-numeric suffix goes last.
	 */
	private List<String> buildDefaultVmArgs(Properties config) {
		return config.stringPropertyNames().stream().filter(LocalClientCall::isVmArg).map(it -> new VmArg(it, config))
				.sorted((a, b) -> a.index - b.index).map(it -> it.value).collect(Collectors.toList());
	}

	/**
	 * The monitor is held while the task runs, so concurrent callers wait, and any call made while
	 * an earlier process is still alive throws ConcurrentModificationException. Checked exceptions
	 * other than IOException are wrapped in UnsupportedOperationException.
	 */
	protected Process runSingleInstance(Callable<Process> task) throws ConcurrentModificationException, IOException {
		synchronized (this) {
			if (single != null) {
				throw new ConcurrentModificationException();
			}
			try {
				final Process result = task.call();
				single = result;
				// Clears the slot when the process ends, under the same monitor, so the next call
				// can start a new process.
				result.onExit().thenAccept(it -> {
					synchronized (LocalClientCall.this) {
						single = null;
					}
				});
				return result;
			} catch (IOException | RuntimeException e) {
				throw e;
			} catch (Exception e) {
				throw new UnsupportedOperationException(e.getMessage(), e);
			}
		}
	}

	protected Process execute(File redirectedLog, String... args) throws IOException {
		return execute(redirectedLog, Arrays.asList(args));
	}

	protected Process execute(File redirectedLog, List<String> args) throws IOException {
		return execute(redirectedLog, args, Collections.emptyList());
	}

	/**
	 * A default argument is skipped when args already contains its key string, so passing "-data"
	 * in args replaces the configured data path.
	 */
	protected Process execute(File redirectedLog, List<String> args, List<String> vmArgs) throws IOException {
		// The capacity covers the exe path, four launcher flags, and each default argument key
		// with its value, which is why defaultArgs is counted twice. It is only a sizing hint.
		final int fullSize = 4 + args.size() + (2 * defaultArgs.size()) + defaultVmArgs.size() + vmArgs.size();
		final List<String> command = new ArrayList<>(fullSize);
		// Macro structure: launcher flags -- business args -- default args -- vm args
		command.add(exePath);
		command.add(NO_POPUP_ERROR_FLAG);
		command.add(HEADLESS_FLAG);
		command.add(CONSOLE_FLAG);
		command.add(CONSOLE_LOG_FLAG);
		// Client specific args
		command.addAll(args);
		// Add default arguments if not redefined by client subclass code.
		defaultArgs.entrySet().stream().filter(it -> !args.contains(it.getKey())).forEach(it -> {
			command.add(it.getKey());
			// A default argument with a null value is emitted as a bare flag.
			if (it.getValue() != null) {
				command.add(it.getValue());
			}
		});
		// Defaulted VmArgs first, client args augment them if needed.
		if (!defaultVmArgs.isEmpty() || !vmArgs.isEmpty()) {
			// "-vmargs" is added last because the Eclipse launcher hands everything after it to
			// the JVM.
			command.add(ECLIPSE_VM_ARG);
			command.addAll(defaultVmArgs);
			command.addAll(vmArgs);
		}
		final ProcessBuilder processBuilder = new ProcessBuilder(command);
		// With a log file, stderr is merged into stdout and both go to that file; otherwise they
		// stay as pipes on the returned Process.
		if (redirectedLog != null) {
			processBuilder.redirectErrorStream(true);
			processBuilder.redirectOutput(redirectedLog);
		}
		return processBuilder.start();
	}

	private static boolean isArg(String key) {
		return !EXE_PROP.equals(key) && !isVmArg(key);
	}

	private static boolean isVmArg(String key) {
		return key.startsWith(VM_ARG_PREFIX);
	}

	/**
	 * Orders VM arguments by the integer after "vm.args."; a suffix that does not parse as an
	 * integer gets Integer.MAX_VALUE.
	 */
	private static class VmArg {

		private final String value;

		private final int index;

		VmArg(String key, Properties configuration) {
			value = configuration.getProperty(key);
			int parsed;
			try {
				String indexSuffix = key.substring(VM_ARG_PREFIX.length());
				parsed = Integer.parseInt(indexSuffix);
			} catch (NumberFormatException nfe) {
				parsed = Integer.MAX_VALUE;
			}
			index = parsed;
		}

	}

	/**
	 * Pairs a process id with its log path; the constructor needs a non-null log file, because it
	 * calls toPath on it.
	 */
	public class Invocation {

		final long pid;

		private Path log;

		public Invocation(long pid, File redirectedLog) {
			this.pid = pid;
			this.log = redirectedLog.toPath();
		}

		public long getPid() {
			return pid;
		}

		public Path getLog() {
			return log;
		}

	}

}
