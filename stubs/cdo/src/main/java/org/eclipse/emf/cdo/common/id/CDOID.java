/* Stand-in for org.eclipse.emf.cdo.common.id.CDOID (CDO): the id of a stored object; its text is "OID<number>". */
package org.eclipse.emf.cdo.common.id;

public interface CDOID extends Comparable<CDOID> {
	long toLong();
}
