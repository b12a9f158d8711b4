package fr.brarivan.dsl.viewpoint.collab.server.admin.internal.command.osgi;

import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.AbstractResponse;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.ResponseFactory;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.OM;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.command.exception.AbstractCommandExecutionException;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.command.exception.CommandExecutionException;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.command.exception.CommandValidityException;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.command.exception.PreparingCommandExecutionContextException;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.apache.felix.service.command.CommandProcessor;
import org.apache.felix.service.command.CommandSession;
import org.apache.felix.service.command.Function;
import org.apache.felix.service.threadio.ThreadIO;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * The OSGi command execution helper.
 * 
 *
 */
public class OSGiCommandExecutionHelper {

	/**
	 * The result error message index token.
	 */
	public static final String RESULT_ERROR = "FAILURE";

	private static final String COMMAND_PARAMETER_NAME = "command";

	private static final String CONTEXT_PARAMETER_NAME = "context";

	private static final String PARAMS_PARAMETER_NAME = "params";

	private static final String ALL_OSGI_CONTEXTS = "*";

	private static final String CONTEXT_COMMAND_SEPARATOR = ":";

	private String command;

	private String context;

	private List<Object> params;

	private ThreadIO threadIO;

	private CommandSession commandSession;

	private ServiceReference<ThreadIO> threadIOServiceReference;

	private ServiceReference<CommandProcessor> commandProcessorServiceReference;

	private boolean commandExecuted;

	/**
	 * Instanciates the OSGi command execution helper.
	 * 
	 * @param req
	 *            the HTTP request.
	 */
	public OSGiCommandExecutionHelper(HttpServletRequest req) {
		// A missing context becomes "*". A missing params becomes an empty list. Otherwise the
		// value is trimmed as a whole, then split on commas: " a,b " gives ["a", "b"], but "a, b"
		// gives ["a", " b"].
		this(req.getParameter(COMMAND_PARAMETER_NAME),
				Optional.ofNullable(req.getParameter(CONTEXT_PARAMETER_NAME)).orElse(ALL_OSGI_CONTEXTS),
				Optional.ofNullable(req.getParameter(PARAMS_PARAMETER_NAME)).map(String::trim).map(s -> s.split(","))
						.map(ss -> Arrays.asList(ss)).map(l -> l.stream().map(Object.class::cast)
								.collect(Collectors.toList()))
						.orElse(Collections.emptyList()));
	}

	/**
	 * Instanciates the helper.
	 * 
	 * @param command
	 *            the command to execute.
	 * @param context
	 *            the corresponding osgi context.
	 * @param parameters
	 *            the parameters.
	 */
	public OSGiCommandExecutionHelper(String command, String context, List<Object> parameters) {
		this.command = command;
		this.context = context;
		this.params = parameters;
	}

	/**
	 * Checks the command.
	 * 
	 * @throws CommandValidityException
	 *             if the command is not valid. Actually it will only check is the command is null, and throw the
	 *             exception accordingly.
	 */
	public void checkCommand() throws AbstractCommandExecutionException {
		// Only null is rejected. An empty command passes this check and fails later, at lookup.
		if (command == null) {
			throw new CommandValidityException();
		}
	}

	/**
	 * Prepares the command execution context, that is to say all the objects related to the OSGi command execution
	 * process such as the ThreadIO, the CommandSession, etc.
	 * 
	 * @throws PreparingCommandExecutionContextException
	 *             if one of the objects of the context can't be created. There is such an exception to have the
	 *             opportunity to try/catch the command execution context creation.
	 */
	public void prepareCommandExecutionContext() throws AbstractCommandExecutionException {
		// ThreadIO is obtained first because session creation installs the capture stream on it.
		threadIO = initializeThreadIO();
		// getService returns null when the service is not available. The request then fails with a
		// preparation error.
		if (threadIO == null) {
			throw new PreparingCommandExecutionContextException();
		}
		commandSession = initializeCommandSession(threadIO);
		if (commandSession == null) {
			throw new PreparingCommandExecutionContextException();
		}
	}

	/**
	 * Executes the command.
	 * 
	 * @return a java context abstract response (json serializable).
	 * @throws CommandExecutionException
	 *             if the command can't be executed. This exception embeds the corresponding error code and can be
	 *             directly sent to the user that requested the execution.
	 */
	public AbstractResponse executeCommand() throws AbstractCommandExecutionException {
		// Expects checkCommand and prepareCommandExecutionContext to have succeeded. Otherwise
		// command or commandSession is null.
		String osgiCommand = buildOSGiCommand();
		// The flag is kept so that closing echoes the console output only after a successful run.
		commandExecuted = doExecuteCommand(osgiCommand);
		if (!commandExecuted) {
			throw new CommandExecutionException(osgiCommand, params);
		}
		return processResult();
	}

	/**
	 * Sends an error.
	 * 
	 * @param exception
	 *            the corresponding failure exception.
	 * @return a special json message containing information about the error (typically a java context response).
	 */
	public AbstractResponse sendError(AbstractCommandExecutionException exception) {
		exception.sendError();
		return ResponseFactory.createErrorResponse(String.format("The command %1$s has not been executed", command),
				exception.getStatusCode(), exception.getLocalizedMessage());
	}

	private ThreadIO initializeThreadIO() {
		BundleContext bundleContext = OM.Activator.getBundleContext();
		threadIOServiceReference = bundleContext.getServiceReference(ThreadIO.class);
		return bundleContext.getService(threadIOServiceReference);
	}

	private CommandSession initializeCommandSession(ThreadIO threadio) {
		BundleContext bundleContext = OM.Activator.getBundleContext();
		commandProcessorServiceReference = bundleContext.getServiceReference(CommandProcessor.class);
		CommandProcessor commandProcessor = bundleContext.getService(commandProcessorServiceReference);
		// Command output is captured in memory so processResult can return it as the response
		// body.
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		AdminServerCollabPrintStream adminServerCollabPrintStream = new AdminServerCollabPrintStream(
				byteArrayOutputStream);
		// The thread's standard streams point at the same capture stream. Output written through
		// System.out by the command lands in the same buffer as console output.
		threadio.setStreams(System.in, adminServerCollabPrintStream, System.err);
		return commandProcessor.createSession(System.in, adminServerCollabPrintStream, System.err);
	}

	private String buildOSGiCommand() {
		String tempContext = context;
		String tempCommand = command;
		// "obr:list" gives "obr:list". "*:lb" keeps the request context. "lb" with the default
		// context gives "*:lb". Only the first two segments are used: "a:b:c" gives "a:b".
		String[] splitCommand = command.split(CONTEXT_COMMAND_SEPARATOR);
		if (splitCommand.length > 1) {
			tempCommand = splitCommand[1];
			if (!splitCommand[0].equals(ALL_OSGI_CONTEXTS)) {
				tempContext = splitCommand[0];
			}
		}
		return String.join(CONTEXT_COMMAND_SEPARATOR, tempContext, tempCommand);
	}

	private boolean doExecuteCommand(String osgiCommand) {
		boolean isCommandExecuted = true;
		try {
			// The scoped name resolves to a Function only for a registered command. Any other
			// value, including null, counts as not executed.
			Object commandToExecute = commandSession.get(osgiCommand);
			if (commandToExecute instanceof Function) {
				Function functionToExecute = (Function) commandToExecute;
				// A command that returns its output (such as lb) has it printed like the console does.
				Object result = functionToExecute.execute(commandSession, params);
				if (result != null) {
					commandSession.getConsole().println(result);
				}
			} else {
				isCommandExecuted = false;
			}
		} catch (Exception e) {
			OM.LOG.error(String.format("Could not execute the %1$s command with %2$s parameters", osgiCommand, params),
					e);
			isCommandExecuted = false;
		}
		return isCommandExecuted;
	}

	private AbstractResponse processResult() {
		AdminServerCollabPrintStream printStream = (AdminServerCollabPrintStream) commandSession.getConsole();
		String message = printStream.asString();
		// A command counts as failed if its captured output contains "FAILURE" anywhere. Otherwise
		// the response is a success.
		if (message.contains(RESULT_ERROR)) {
			return ResponseFactory.createOSGiErrorCommandResponse(command, params, printStream.asString());
		}
		return ResponseFactory.createOSGiSuccessCommandResponse(command, params, printStream.asString());
	}

	/**
	 * Close the command execution context (close the command session, the threadIO, etc).
	 */
	public void closeCommandExecutionContext() {
		// Close the session
		if (commandSession != null) {
			// The session is closed before the ThreadIO whose streams it was created with.
			commandSession.close();
		}
		// Close the threadio
		if (threadIO != null) {
			threadIO.close();
		}
		// commandExecuted is true only after doExecuteCommand used commandSession, so Optional.of
		// gets a non-null value here.
		if (commandExecuted) {
			// The captured output is echoed to the server's standard output after the session is
			// closed.
			Optional.of(commandSession).map(CommandSession::getConsole)
					.filter(AdminServerCollabPrintStream.class::isInstance)
					.map(AdminServerCollabPrintStream.class::cast).map(AdminServerCollabPrintStream::asString)
					.ifPresent(System.out::println);
		}
		// The services taken for this command are released.
		for (ServiceReference<?> reference : Arrays.asList(threadIOServiceReference, commandProcessorServiceReference)) {
			// A reference is null when preparation failed before that service was looked up.
			if (reference != null) {
				OM.Activator.getBundleContext().ungetService(reference);
			}
		}
		// The cleared fields keep the released services from being used again through this helper.
		commandSession = null;
		threadIO = null;
		threadIOServiceReference = null;
		commandProcessorServiceReference = null;
	}

}
