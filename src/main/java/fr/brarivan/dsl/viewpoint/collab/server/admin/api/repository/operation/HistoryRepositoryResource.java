/*
 * Serves HTTP GET requests that export the commit history of a named repository between two
 * timestamps. doGet reads the repository name from the first path segment and the from, to,
 * squashCommitHistory and includeChanges query parameters, then validates the repository. It hands
 * off to doHistoryRepository, which binds a store reader to the current thread while
 * exportCommitHistory resolves the time range and picks the exporter. Every outcome, success or
 * error, becomes an AbstractResponse whose status and JSON body are written back to the caller.
 */
package fr.brarivan.dsl.viewpoint.collab.server.admin.api.repository.operation;

import fr.brarivan.dsl.viewpoint.collab.activity.model.activitymetadata.ActivityMetadataExport;
import fr.brarivan.dsl.viewpoint.collab.activity.model.api.activitymetadata.CommitMetadataExporter;
import fr.brarivan.dsl.viewpoint.collab.activity.model.api.activitymetadata.SquashingCdoCommitMetadataExporter;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.AdminServerCommonConstants;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.AdminServletValidator;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.IAdminServlet;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.AbstractResponse;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.JsonBodyWriter;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.PathParamReader;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.ResponseFactory;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.repository.CDORepositoryUtil;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.repository.CDOServerCommitMetadataExporter;

import java.io.IOException;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.Date;
import java.util.Objects;
import java.util.Optional;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.cdo.common.branch.CDOBranch;
import org.eclipse.emf.cdo.common.commit.CDOCommitInfoManager;
import org.eclipse.emf.cdo.server.IStoreAccessor;
import org.eclipse.emf.cdo.server.StoreThreadLocal;
import org.eclipse.emf.cdo.spi.server.InternalRepository;
import org.slf4j.LoggerFactory;

public class HistoryRepositoryResource extends HttpServlet implements IAdminServlet {

	/**
	 * The trailing wildcard leaves the repository name as the first path segment after this
	 * prefix, read at REPOSITORYNAME_PATH_INFO_POSITION.
	 */
	public static final String ALIAS = "/api/v1.0/repositories/history/*";

	/**
	 * The %1$s placeholder is replaced by the repository name; this is the main message of every
	 * error response built here.
	 */
	private static final String ERROR_MESSAGE = "The history of repository %1$s has not been exported.";

	// Use a logger that is configured to be in charge only of repository management logs.
	private static final String EXPORT_COMMIT_HISTORY_LOG_MESSAGE = "Export the commit history of repository '{}' from '{}' to '{}' (squashCommitHistory:'{}' - includeChanges:'{}') - called by '{}'";

	private static final int REPOSITORYNAME_PATH_INFO_POSITION = 0;

	private static final String FROM_QUERY_PARAMETER = "from";

	private static final String TO_QUERY_PARAMETER = "to";

	private static final String INCLUDE_CHANGES_QUERY_PARAMETER = "includeChanges";

	private static final String SQUASH_COMMIT_HISTORY_QUERY_PARAMETER = "squashCommitHistory";

	private static final long serialVersionUID = -1125529789170034583L;

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		AbstractResponse response = null;

		String repositoryName = new PathParamReader(req).getPathSegment(REPOSITORYNAME_PATH_INFO_POSITION);
		String from = req.getParameter(FROM_QUERY_PARAMETER);
		String to = req.getParameter(TO_QUERY_PARAMETER);
		// An absent parameter means squash; a present value counts as true only for "true" in any
		// letter case, so "yes" or "1" turns squashing off.
		boolean squashCommitHistory = Optional.ofNullable(req.getParameter(SQUASH_COMMIT_HISTORY_QUERY_PARAMETER))
				.map(Boolean::parseBoolean).orElse(Boolean.TRUE);
		// An absent parameter leaves changes out; parsing is the same as above, so only "true" in
		// any case includes them.
		boolean includeChanges = Optional.ofNullable(req.getParameter(INCLUDE_CHANGES_QUERY_PARAMETER))
				.map(Boolean::parseBoolean).orElse(Boolean.FALSE);

		// Logged before any validation, so requests with an invalid or unknown repository name are
		// recorded too, with the calling remote user.
		LoggerFactory.getLogger("fr.brarivan.dsl.viewpoint.collab.server.operation.rest.admin.repo").info(
				EXPORT_COMMIT_HISTORY_LOG_MESSAGE, repositoryName, from, to, squashCommitHistory, includeChanges,
				req.getRemoteUser());
		// Checks run in order and stop at the first problem. An invalid name gives 400, an unknown
		// repository gives 404, and a repository that is not started gives 400. The export runs
		// only when all three return NO_ISSUE_DIAGNOSTIC.
		String repositoryNameDiagnostic = AdminServletValidator.validateRepositoryName(repositoryName);
		if (AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC.equals(repositoryNameDiagnostic)) {
			String repositoryExistsDiagnostic = AdminServletValidator.validateRepositoryExists(repositoryName);
			if (AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC.equals(repositoryExistsDiagnostic)) {
				String repositoryStatusDiagnostic = AdminServletValidator.validateRepositoryStatus(repositoryName,
						AdminServletValidator.RequiredRepositoryStatus.STARTED);
				if (AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC.equals(repositoryStatusDiagnostic)) {
					response = doHistoryRepository(repositoryName, from, to, squashCommitHistory, includeChanges);
				} else {
					response = ResponseFactory.createBadRequestErrorResponse(
							String.format(ERROR_MESSAGE, repositoryName), repositoryStatusDiagnostic);
				}
			} else {
				response = ResponseFactory.createNotFoundErrorResponse(String.format(ERROR_MESSAGE, repositoryName),
						repositoryExistsDiagnostic);
			}
		} else {
			response = ResponseFactory.createBadRequestErrorResponse(String.format(ERROR_MESSAGE, repositoryName),
					repositoryNameDiagnostic);
		}
		resp.setStatus(response.getStatus());
		JsonBodyWriter.write(resp, response.getClass(), response, req.getRemoteUser(),
				"fr.brarivan.dsl.viewpoint.collab.server.operation.rest.admin.repo");
	}

	/**
	 * Launch the operation to build the commit history for the specified repository.
	 *
	 * @param repositoryName
	 *            the repository to build the commit history for
	 * @param from
	 *            the first timestamp to consider, {@code null} means the beginning
	 * @param to
	 *            the last timestamp to consider, {@code null} means the HEAD
	 * @param squashCommitHistory
	 *            {@code true} if the commit history must be squashed
	 * @param includeChanges
	 *            {@code true} if the changes must be included in the export
	 * @return the result of the operation as an HTTP response
	 */
	private AbstractResponse doHistoryRepository(String repositoryName, String from, String to,
			boolean squashCommitHistory, boolean includeChanges) {
		// This default is kept only when no repository matches the name: a 500 with the generic
		// prefix and no detail.
		AbstractResponse result = buildErrorMessage(repositoryName, null);

		Optional<InternalRepository> repo = CDORepositoryUtil.getRepositoryFromName(repositoryName);
		if (repo.isPresent()) {
			// The reader becomes the current thread's store accessor so that store lookups made
			// during the export run on this thread. The finally block releases it whether the
			// export returns or throws.
			IStoreAccessor reader = repo.get().getStore().getReader(null);

			StoreThreadLocal.setAccessor(reader);
			ActivityMetadataExport commitHistory;
			try {
				commitHistory = exportCommitHistory(repo.get(), from, to, squashCommitHistory, includeChanges);
			} catch (IllegalArgumentException e) {
				// A bad timestamp or a reversed range arrives as IllegalArgumentException and is
				// reported as a 500 carrying its message, e.g. "Could not parse abc as a
				// timestamp...".
				return buildErrorMessage(repositoryName, Status.error(e.getMessage()));
			} finally {
				StoreThreadLocal.release();
			}
			// The repository is looked up a second time, through getRepository, to build the
			// success response; if that lookup yields nothing, the generic 500 is returned
			// instead.
			result = CDORepositoryUtil.getRepository(repositoryName)
					.map(r -> ResponseFactory.createRepositoryHistoryResponse(r, commitHistory))
					.map(AbstractResponse.class::cast)
					.orElseGet(() -> buildErrorMessage(repositoryName, null));
		}
		return result;
	}

	/**
	 * The fixed prefix is followed by the status message when a status is given, then by the
	 * status exception's message on a new line when one is set. With a null status, only the
	 * prefix is sent.
	 */
	private AbstractResponse buildErrorMessage(String repositoryName, IStatus status) {
		StringBuilder messageBuilder = new StringBuilder(
				"An error occurred while exporting the repository commit history: ");
		if (status != null) {
			messageBuilder.append(status.getMessage());
			if (status.getException() != null) {
				messageBuilder.append("\nException: ").append(status.getException().getMessage());
			}
		}
		return ResponseFactory.createInternalServerErrorResponse(String.format(ERROR_MESSAGE, repositoryName),
				messageBuilder.toString());
	}

	private ActivityMetadataExport exportCommitHistory(InternalRepository repository, String from, String to,
			boolean squashCommitHistory, boolean includeChanges) {
		// The server exporter does the reading; when squashing is asked for, it is passed as the
		// delegate of the squashing exporter.
		CommitMetadataExporter exporter = new CDOServerCommitMetadataExporter();

		if (squashCommitHistory) {
			exporter = new SquashingCdoCommitMetadataExporter(exporter);
		}

		Instant fromInstant = null;
		// With no "from", the range starts at the repository creation time, given in milliseconds
		// and converted to an Instant through Date.
		if (from == null) {
			fromInstant = new Date(repository.getCreationTime()).toInstant();
		} else {
			try {
				fromInstant = CommitMetadataExporter.parseDateTime(from);
			} catch (DateTimeParseException | IllegalStateException parseException) {
				throw new IllegalArgumentException("Could not parse " + from + " as a timestamp. "
						+ "Please use one of the timestamp accepted formats (\"yyyy-MM-dd'T'HH:mm:ss.SSSZ\", local time in ISO format \"yyyy-MM-dd'T'HH:mm:ss\" or time in ms since epoch).",
						parseException);
			}
		}
		Instant toInstant = null;

		if (to == null) {
			// a null value for "To" means: check up to the HEAD
			toInstant = CommitMetadataExporter.getHeadInstant(repository.getCommitInfoManager(),
					repository.getBranchManager().getMainBranch());
		} else {
			try {
				toInstant = CommitMetadataExporter.parseDateTime(to);
			} catch (DateTimeParseException | IllegalStateException parseException) {
				throw new IllegalArgumentException("Could not parse " + to + " as a timestamp. "
						+ "Please use one of the timestamp accepted formats (\"yyyy-MM-dd'T'HH:mm:ss.SSSZ\", local time in ISO format \"yyyy-MM-dd'T'HH:mm:ss\" or time in ms since epoch).",
						parseException);
			}
		}

		// The order check runs only when both bounds were given. Equal bounds pass, so from=1000
		// and to=1000 (ms since epoch) is accepted, while from=2000 and to=1000 throws.
		if (from != null && to != null && toInstant != Instant.EPOCH) {
			// take into account the special case Instant.EPOCH => HEAD instant
			if (!fromInstant.equals(toInstant) && fromInstant.isAfter(toInstant)) {
				throw new IllegalArgumentException("'from' timestamp (" + fromInstant.toString()
						+ ") should be earlier than the 'to' timestamp (" + toInstant.toString() + ").");
			}
		}
		return export(repository, exporter, fromInstant, toInstant,
				includeChanges);
	}

	private ActivityMetadataExport export(InternalRepository repository, CommitMetadataExporter metadataExporter,
			Instant from, Instant to, boolean exportChanges) {
		// Both bounds must be resolved by this point; a null throws NullPointerException here
		// instead of inside the exporter.
		Objects.requireNonNull(from);
		Objects.requireNonNull(to);
		final CDOCommitInfoManager commitInfoManager = repository.getCommitInfoManager();
		final CDOBranch mainBranch = repository.getBranchManager().getMainBranch();
		// Only main-branch commits between the two instants are exported; exportChanges is passed
		// through and the last argument is fixed to false.
		return metadataExporter.export(commitInfoManager, mainBranch, from, to,
				exportChanges, false);
	}

}
