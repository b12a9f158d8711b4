package fr.brarivan.dsl.viewpoint.collab.server.admin.internal.command.exception;

/**
 * Used to manage the different exceptions which can be thrown during the command execution.
 */
public abstract class AbstractCommandExecutionException extends Exception {
    private static final long serialVersionUID = -2301440918161852055L;

    /**
     * Status code sent back to the client; the subclasses shown pass HTTP status constants such as
     * 404 or 500.
     */
    private final int statusCode;

    /**
     * Creates an {@link AbstractCommandExecutionException} with its status code and messages for the
     * client.
     * 
     * @param statusCode
     *            the status code
     * @param message
     *            the message which can be printed by the client.
     */
    public AbstractCommandExecutionException(int statusCode, String message) {
        // The client message becomes the exception message, so getMessage() returns the text meant
        // for the client.
        super(message);
        this.statusCode = statusCode;
    }

    /**
     * Get the status code.
     * 
     * @return the status code
     */
    public int getStatusCode() {
        return this.statusCode;
    }

    /**
     * Print an error in the log.
     */
    public void sendError() {
    }
}
