/* Stand-in for org.eclipse.emf.cdo.internal.server.Session (CDO): a server session of a user, with its open transactions. */
package org.eclipse.emf.cdo.internal.server;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.emf.cdo.server.IView;
import org.eclipse.emf.cdo.spi.server.ISessionProtocol;
import org.eclipse.emf.cdo.spi.server.InternalSession;
import org.eclipse.emf.ecore.resource.ResourceSet;

public class Session implements InternalSession {
	private final SessionManager manager;

	private final int sessionID;

	private final String userID;

	private final ISessionProtocol protocol;

	private final List<Transaction> views = new CopyOnWriteArrayList<>();

	private volatile boolean closed;

	public Session(SessionManager manager, int sessionID, String userID, ISessionProtocol protocol) {
		this.manager = manager;
		this.sessionID = sessionID;
		this.userID = userID;
		this.protocol = protocol;
	}

	@Override
	public int getSessionID() {
		return sessionID;
	}

	@Override
	public String getUserID() {
		return userID;
	}

	@Override
	public SessionManager getManager() {
		return manager;
	}

	@Override
	public ISessionProtocol getProtocol() {
		return protocol;
	}

	@Override
	public IView[] getViews() {
		return views.toArray(new IView[0]);
	}

	public Transaction openTransaction(ResourceSet resourceSet) {
		if (closed) {
			throw new IllegalStateException("Session closed: " + this);
		}
		Transaction transaction = new Transaction(this, resourceSet);
		views.add(transaction);
		return transaction;
	}

	void viewClosed(Transaction transaction) {
		views.remove(transaction);
	}

	@Override
	public boolean isClosed() {
		return closed;
	}

	@Override
	public void close() {
		if (!closed) {
			closed = true;
			for (Transaction view : views) {
				view.close();
			}
			manager.removeSession(this);
		}
	}

	@Override
	public String toString() {
		return "Session" + sessionID + " [" + manager.getRepository().getName() + ", " + userID + "]";
	}
}
