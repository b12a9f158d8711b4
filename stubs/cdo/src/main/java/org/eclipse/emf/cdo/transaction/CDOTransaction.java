/* Stand-in for org.eclipse.emf.cdo.transaction.CDOTransaction (CDO): a working copy of a repository's content,
   committed with a comment under the session's user, or rolled back. Paths are like "P1/representations.aird". */
package org.eclipse.emf.cdo.transaction;

import org.eclipse.emf.cdo.common.commit.CDOCommitInfo;
import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.cdo.eresource.CDOResourceFolder;
import org.eclipse.emf.cdo.eresource.CDOResourceNode;
import org.eclipse.emf.cdo.util.CommitException;
import org.eclipse.emf.ecore.resource.ResourceSet;

public interface CDOTransaction {
	ResourceSet getResourceSet();

	CDOResource getRootResource();

	boolean hasResource(String path);

	/** @throws org.eclipse.emf.cdo.common.util.CDOResourceNodeNotFoundException if there is no node at the path. */
	CDOResourceNode getResourceNode(String path);

	CDOResource getResource(String path);

	CDOResourceFolder getResourceFolder(String path);

	CDOResource createResource(String path);

	CDOResource getOrCreateResource(String path);

	CDOResourceFolder createResourceFolder(String path);

	CDOResourceFolder getOrCreateResourceFolder(String path);

	String getCommitComment();

	void setCommitComment(String comment);

	boolean isDirty();

	/** Commits the changes; returns null when nothing changed. */
	CDOCommitInfo commit() throws CommitException;

	void rollback();

	void close();

	boolean isClosed();
}
