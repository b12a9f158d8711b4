/* Stand-in for org.eclipse.emf.cdo.common.revision.CDOList (CDO): the value of a many-valued feature in a revision
   (references are CDOIDs). */
package org.eclipse.emf.cdo.common.revision;

import java.util.List;

public interface CDOList extends List<Object> {
}
