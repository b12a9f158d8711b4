package fr.brarivan.dsl.viewpoint.collab.server.admin.api.io;

import javax.servlet.ServletException;

/**
 * A servlet exception to throw with an ErrorResponse instance, in order to return it to the client.
 *
 */
public class HttpErrorResponseException extends ServletException {

	private static final long serialVersionUID = -6442617953603346776L;
	private final ErrorResponse response;

	/**
	 * 
	 * @param response the error response to return to the client.
	 */
	public HttpErrorResponseException(ErrorResponse response) {
		// The response is read here, so a null response fails at construction rather than when it
		// is sent.
		super(response.getMessage() + ": " + response.getError()); //$NON-NLS-1$
		this.response = response;
	}

	/**
	 * 
	 * @return the error's response.
	 */
	public ErrorResponse getResponse() {
		return response;
	}

	/**
	 * 
	 * @return this exception's response error code.
	 */
	public int getErrorCode() {
		// The code comes from the wrapped response, so it always matches the status the client
		// receives.
		return response.getStatus();
	}

}
