package fr.brarivan.dsl.viewpoint.collab.server.admin.api.io;

/**
 * Base of the JSON bodies answered by the REST admin: the HTTP status and a message.
 */
public class AbstractResponse {

	/** The HTTP status. */
	private int status;

	/** The message. */
	private String message;

	/**
	 * Creates an empty response.
	 */
	public AbstractResponse() {
	}

	/**
	 * Creates a response.
	 * 
	 * @param status
	 *            the HTTP status
	 * @param message
	 *            the message
	 */
	public AbstractResponse(int status, String message) {
		// Neither value is checked. The no-argument constructor leaves status 0 and message null.
		this.status = status;
		this.message = message;
	}

	/**
	 * @return the HTTP status
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * @param status
	 *            the HTTP status
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @param message
	 *            the message
	 */
	public void setMessage(String message) {
		this.message = message;
	}
}
