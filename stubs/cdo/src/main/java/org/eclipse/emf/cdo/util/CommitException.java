/* Stand-in for org.eclipse.emf.cdo.util.CommitException (CDO): a commit failed. */
package org.eclipse.emf.cdo.util;

public class CommitException extends Exception {
	private static final long serialVersionUID = 1L;

	public CommitException(String message) {
		super(message);
	}

	public CommitException(String message, Throwable cause) {
		super(message, cause);
	}
}
