package fr.brarivan.dsl.viewpoint.collab.server.admin.internal.command.exception;

import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.OM;

/**
 * Used to manage the different error caused by an exception which can be thrown during the command
 * execution. These errors need to log a message in the server.
 */
public abstract class AbstractCommandExecutionWithLogException extends AbstractCommandExecutionException {

    private static final long serialVersionUID = 4197482439761993637L;

    /**
     * Separate from the HTTP status code; it is only carried alongside the log message.
     */
    private final int logStatus;
    /**
     * Kept apart from the client message so that server-side detail never reaches the client text.
     */
    private final String logMessage;

    /**
     * Creates an {@link AbstractCommandExecutionWithLogException} with its status code and messages
     * for the client and log status code.
     * 
     * @param statusCode
     *            the status code
     * @param message
     *            the message which can be printed by the client
     * @param logStatus
     *            the log status code
     * @param logMessage
     *            the message which is printed in the log
     */
    public AbstractCommandExecutionWithLogException(int statusCode, String message, int logStatus, String logMessage) {
        super(statusCode, message);
        this.logStatus = logStatus;
        this.logMessage = logMessage;
    }

    /**
     * Get the log status
     * 
     * @return the status code of the log
     */
    public int getLogStatus() {
        return this.logStatus;
    }

    /**
     * Get the log message.
     * 
     * @return the log message
     */
    public String getLogMessage() {
        return this.logMessage;
    }

    /**
     * Print an error and its stack trace in the log.
     */
    @Override
    public void sendError() {
        // Logs the server-side message, not the client one. Passing this exception as the
        // throwable adds its stack trace to the log entry.
        OM.LOG.error(this.getLogMessage(), this);
    }
}
