/* Stand-in for org.eclipse.net4j.db.DBException (Net4j DB): a database access failure. */
package org.eclipse.net4j.db;

public class DBException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public DBException(String message) {
		super(message);
	}

	public DBException(String message, Throwable cause) {
		super(message, cause);
	}
}
