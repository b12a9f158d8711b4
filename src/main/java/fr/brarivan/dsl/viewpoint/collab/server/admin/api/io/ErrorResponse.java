package fr.brarivan.dsl.viewpoint.collab.server.admin.api.io;

/**
 * Response describing a failed request.
 */
public class ErrorResponse extends AbstractResponse {

	/** The error detail. */
	private String error;

	/**
	 * @return the error detail
	 */
	public String getError() {
		// No constructor sets this, so it stays null until setError is called. Status and message
		// come from the base class.
		return error;
	}

	/**
	 * @param error
	 *            the error detail
	 */
	public void setError(String error) {
		this.error = error;
	}
}
