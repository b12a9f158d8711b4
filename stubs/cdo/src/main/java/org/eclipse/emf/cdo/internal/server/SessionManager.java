/* Stand-in for org.eclipse.emf.cdo.internal.server.SessionManager (CDO): opens authenticated sessions, lists them and
   fires added/removed events. */
package org.eclipse.emf.cdo.internal.server;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.emf.cdo.server.ISession;
import org.eclipse.emf.cdo.server.internal.net4j.protocol.CDOServerProtocol;
import org.eclipse.emf.cdo.spi.server.ISessionProtocol;
import org.eclipse.emf.cdo.spi.server.InternalRepository;
import org.eclipse.emf.cdo.spi.server.InternalSession;
import org.eclipse.emf.cdo.spi.server.InternalSessionManager;
import org.eclipse.net4j.util.container.Container;
import org.eclipse.net4j.util.event.INotifier;
import org.eclipse.net4j.util.lifecycle.ILifecycleEvent;
import org.eclipse.net4j.util.lifecycle.LifecycleUtil;
import org.eclipse.net4j.util.security.IAuthenticator;
import org.eclipse.net4j.util.security.IPasswordCredentials;

public class SessionManager extends Container<ISession> implements InternalSessionManager {
	private final InternalRepository repository;

	private final List<Session> sessions = new CopyOnWriteArrayList<>();

	private final AtomicInteger lastSessionID = new AtomicInteger();

	private volatile IAuthenticator authenticator;

	public SessionManager(InternalRepository repository) {
		this.repository = repository;
	}

	@Override
	public InternalRepository getRepository() {
		return repository;
	}

	@Override
	public IAuthenticator getAuthenticator() {
		return authenticator;
	}

	@Override
	public void setAuthenticator(IAuthenticator authenticator) {
		this.authenticator = authenticator;
	}

	@Override
	public ISession[] getElements() {
		return getSessions();
	}

	@Override
	public InternalSession[] getSessions() {
		return sessions.toArray(new InternalSession[0]);
	}

	@Override
	public Session openSession(IPasswordCredentials credentials, ISessionProtocol protocol) {
		checkActive();
		String userID = credentials == null ? null : credentials.getUserID();
		IAuthenticator currentAuthenticator = authenticator;
		if (currentAuthenticator != null) {
			if (credentials == null) {
				throw new SecurityException("No credentials given for repository " + repository.getName());
			}
			currentAuthenticator.authenticate(userID, credentials.getPassword());
		}
		Session session = new Session(this, lastSessionID.incrementAndGet(), userID, protocol);
		sessions.add(session);
		if (protocol instanceof CDOServerProtocol
				&& ((CDOServerProtocol) protocol).getChannel().getMultiplexer() instanceof INotifier) {
			// the session ends with its connection
			((INotifier) ((CDOServerProtocol) protocol).getChannel().getMultiplexer()).addListener(event -> {
				if (event instanceof ILifecycleEvent && ((ILifecycleEvent) event).getKind() == ILifecycleEvent.Kind.DEACTIVATED) {
					session.close();
				}
			});
		}
		fireElementAddedEvent(session);
		return session;
	}

	void removeSession(Session session) {
		if (sessions.remove(session)) {
			fireElementRemovedEvent(session);
		}
	}

	@Override
	protected void doDeactivate() throws Exception {
		for (Session session : sessions) {
			session.close();
		}
		// the repository's user manager or authenticator goes with it (a container element is then removed)
		LifecycleUtil.deactivate(authenticator);
	}
}
