package fr.brarivan.dsl.viewpoint.collab.server.admin.internal.command.exception;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

/**
 * Used to manage the exception thrown during the command execution.
 */
public class CommandExecutionException extends AbstractCommandExecutionException {

    private static final long serialVersionUID = 9174839251484118741L;

    /**
     * Creates a {@link CommandExecutionException} with the status code and messages for the client.
     * 
     * @param osgiCommand
     *            the OSGi command which threw the exception
     * @param params
     *            the parameters send to the OSGi command
     */
    public CommandExecutionException(String osgiCommand, List<Object> params) {
        // The first placeholder takes the command and the second takes the list's toString. For
        // example, command "ss" with params [1] gives "Could not execute the ss command with [1]
        // parameters".
        super(HttpServletResponse.SC_NOT_FOUND, String.format("Could not execute the %1$s command with %2$s parameters", osgiCommand, params));
    }
}
