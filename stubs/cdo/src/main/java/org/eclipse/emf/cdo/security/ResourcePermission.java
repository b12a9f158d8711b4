/* Stand-in for org.eclipse.emf.cdo.security.ResourcePermission (CDO security model): a permission on the resource paths matching a regular expression. */
package org.eclipse.emf.cdo.security;

public interface ResourcePermission extends Permission {
	String getPattern();

	void setPattern(String pattern);
}
