package fr.brarivan.dsl.viewpoint.collab.server.admin.api.io;

import java.util.Optional;

import javax.servlet.ServletException;

/**
 * An exception to throw from inside Jetty servlets to report an HTTP Error that should
 * be send back to the client.
 * 
 */
public class HttpErrorException extends ServletException {

	private static final long serialVersionUID = -6442617953603346776L;
	private final int statusCode;
	private final Optional<String> message;

	/**
	 * 
	 * @param statusCode the HTTP status code of the error.
	 * @param message the HTTP status message of the error.
	 */
	public HttpErrorException(int statusCode, String message) {
		// The exception message repeats both values, for example status 404 with "Not Found" gives
		// "Error 404: Not Found".
		super(String.format("Error %d: %s", statusCode, message)); //$NON-NLS-1$
		this.statusCode = statusCode;
		// Optional.of throws a NullPointerException on a null message, so this constructor needs a
		// non-null message; use the status-only constructor when there is no text.
		this.message = Optional.of(message);
	}

	/**
	 * 
	 * @param statusCode the HTTP status code of the error.
	 */
	public HttpErrorException(int statusCode) {
		super(String.format("Error %d", statusCode)); //$NON-NLS-1$
		this.statusCode = statusCode;
		// An empty message lets callers tell "no message given" apart from a message that was
		// supplied.
		this.message = Optional.empty();
	}

	/**
	 * 
	 * @return the error's HTTP status code.
	 */
	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * 
	 * @return the error's HTTP status message.
	 */
	public Optional<String> getHttpMessage() {
		return message;
	}

}
