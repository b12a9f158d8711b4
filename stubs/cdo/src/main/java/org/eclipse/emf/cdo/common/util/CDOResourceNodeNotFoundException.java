/* Stand-in for org.eclipse.emf.cdo.common.util.CDOResourceNodeNotFoundException (CDO): no resource node at a path. */
package org.eclipse.emf.cdo.common.util;

public class CDOResourceNodeNotFoundException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public CDOResourceNodeNotFoundException(String message) {
		super(message);
	}
}
