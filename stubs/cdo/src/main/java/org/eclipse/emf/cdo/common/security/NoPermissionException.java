/* Stand-in for org.eclipse.emf.cdo.common.security.NoPermissionException (CDO): a user may not access an object. */
package org.eclipse.emf.cdo.common.security;

public class NoPermissionException extends SecurityException {
	private static final long serialVersionUID = 1L;

	private final transient Object protectableObject;

	public NoPermissionException(Object protectableObject) {
		this(protectableObject, "No permission to access " + protectableObject);
	}

	public NoPermissionException(Object protectableObject, String message) {
		super(message);
		this.protectableObject = protectableObject;
	}

	public Object getProtectableObject() {
		return protectableObject;
	}
}
