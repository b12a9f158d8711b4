/* Stand-in for org.eclipse.emf.cdo.util.ConcurrentAccessException (CDO): the repository changed since the transaction read it. */
package org.eclipse.emf.cdo.util;

public class ConcurrentAccessException extends CommitException {
	private static final long serialVersionUID = 1L;

	public ConcurrentAccessException(String message) {
		super(message);
	}
}
