/*
 * Builds a JSON summary of the started repositories: their count, the number of distinct
 * registered users, the number of open sessions, and the largest and summed last object IDs. Each
 * figure is derived from the same filtered list of started repositories. Each repository is looked
 * up again by name for its sessions and store. The result is written with status 200 through
 * JsonBodyWriter.
 */
package fr.brarivan.dsl.viewpoint.collab.server.admin.api.monitoring;

import fr.brarivan.dsl.viewpoint.collab.server.admin.api.IAdminServlet;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.JsonBodyWriter;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.monitoring.io.InfoResponse;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.repository.Repository;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.user.SimpleUser;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.repository.CDORepositoryUtil;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.emf.cdo.server.db.IDBStore;
import org.eclipse.emf.cdo.spi.server.InternalSession;

public class InfoEndpoint extends HttpServlet implements IAdminServlet {

	public static final String ALIAS = "/monitoring/info"; //$NON-NLS-1$

	private static final long serialVersionUID = 2110673907846686507L;

	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		final InfoResponse response = new InfoResponse();
		response.setStatus(HttpServletResponse.SC_OK);
		response.setMessage("Collected info"); //$NON-NLS-1$

		// Only the started repositories are counted and inspected.
		final List<Repository> startedRepositories = CDORepositoryUtil.getAllRepositories().stream()
				.filter(repository -> CDORepositoryUtil.isStarted(repository.getName())).collect(Collectors.toList());
		// distinct() relies on SimpleUser equality, so a user present in two repositories is
		// counted once only if the two instances compare equal.
		final List<SimpleUser> users = startedRepositories.stream().flatMap(t -> CDORepositoryUtil.getAllUsers(t.getName()).stream()).distinct().collect(Collectors.toList());
		// The session arrays from each repository's session manager are flattened into one list,
		// which is used only for its size.
		final List<InternalSession> sessions = startedRepositories.stream().map(t -> CDORepositoryUtil.getRepositoryFromName(t.getName()).get()).map(t -> t.getSessionManager().getSessions())
				.flatMap(Arrays::stream).collect(Collectors.toList());
		// Every started repository's store must be an IDBStore, or the cast throws. The ID's
		// string form loses its first three characters before being parsed, so a string like
		// "abc123" becomes 123; any non-digit left over makes parseLong throw.
		final List<Long> lastObjectIdList = startedRepositories.stream().map(t -> CDORepositoryUtil.getRepositoryFromName(t.getName()).get()).map(t -> ((IDBStore) t.getStore()).getIDHandler().getLastObjectID())
				.map(t -> t.toString()).map(t -> t.substring(3)).map(t -> Long.parseLong(t)).collect(Collectors.toList());

		response.setNbStartedRepo(startedRepositories.size());
		// With IDs 10 and 25, the maximum is 25; with no started repository, both the maximum and
		// the total fall back to 0.
		response.setMaxLastObjectId(lastObjectIdList.stream().max(Long::compareTo).orElse(0L));
		// Summing 10 and 25 gives 35. The long addition wraps on overflow rather than failing.
		response.setTotalLastObjectId(lastObjectIdList.stream().reduce((t, u) -> t + u).orElse(0L));
		response.setTotalRegisteredUsers(users.size());
		response.setNbOpenedSessions(sessions.size());

		JsonBodyWriter.write(resp, response.getClass(), response, req.getRemoteUser(), "fr.brarivan.dsl.viewpoint.collab.server.operation.rest.admin.others");
	}

}
