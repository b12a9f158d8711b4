package fr.brarivan.dsl.viewpoint.collab.server.admin.internal.command.exception;

import javax.servlet.http.HttpServletResponse;

/**
 * Used to manage the exception thrown when an error occurs during the preparation of the OSGi command
 * execution environment.
 */
public class PreparingCommandExecutionContextException extends AbstractCommandExecutionWithLogException {

    private static final long serialVersionUID = 4798503131808967897L;

    /**
     * Creates a {@link PreparingCommandExecutionContextException} with the status code, messages for
     * the client and log message.
     */
    public PreparingCommandExecutionContextException() {
        // The client gets a 500 status and generic text only. The OSGi context detail goes only to
        // the server log, through sendError.
        super(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "An internal server occurred", 4,
                "An error occurs while retrieving the OSGi context");
    }
}
