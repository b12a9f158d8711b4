/* Stand-in for org.eclipse.emf.cdo.server.security.ISecurityManager (CDO): the realm of a repository and who may write what. */
package org.eclipse.emf.cdo.server.security;

import org.eclipse.emf.cdo.security.Realm;
import org.eclipse.emf.cdo.security.User;
import org.eclipse.emf.cdo.server.IRepository;

public interface ISecurityManager {
	/** Changes the realm in a system commit. */
	interface RealmOperation {
		void execute(Realm realm);
	}

	IRepository getRepository();

	/** The committed realm of the repository (read only: change it through modify). */
	Realm getRealm();

	User getUser(String userID);

	void modify(RealmOperation operation);
}
