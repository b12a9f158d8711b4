package fr.brarivan.dsl.viewpoint.collab.server.admin.internal.command.exception;

import javax.servlet.http.HttpServletResponse;

/**
 * Used to manage the exception thrown when the command is not valid.
 */
public class CommandValidityException extends AbstractCommandExecutionException {

    private static final long serialVersionUID = -5504894416527661145L;

    /**
     * Creates a {@link CommandValidityException} with the status code and default message for the
     * client.
     */
    public CommandValidityException() {
        // Delegates to the message constructor so both constructors produce the same 404 status.
        this("The command is not valid. Use help command for more informations.");
    }

    /**
     * Creates a {@link CommandValidityException} with the status code and messages for the client.
     * 
     * @param message
     *            the message which can be printed by the client
     */
    public CommandValidityException(String message) {
        // An invalid command is reported to the client as 404, the same status a failed execution
        // gets.
        super(HttpServletResponse.SC_NOT_FOUND, message);
    }
}
