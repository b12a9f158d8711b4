/* Stand-in for org.eclipse.emf.cdo.security.Access (CDO security model): the access kinds. */
package org.eclipse.emf.cdo.security;

import org.eclipse.emf.common.util.Enumerator;

public enum Access implements Enumerator {
	READ, WRITE;

	@Override
	public int getValue() {
		return ordinal();
	}

	@Override
	public String getName() {
		return name();
	}

	@Override
	public String getLiteral() {
		return name();
	}
}
