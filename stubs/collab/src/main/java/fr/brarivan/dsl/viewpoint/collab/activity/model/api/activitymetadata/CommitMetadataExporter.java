/* Stand-in for fr.brarivan.dsl.viewpoint.collab.activity.model.api.activitymetadata.CommitMetadataExporter: exports the
 * commit history of a branch between two instants as activities; parses the accepted timestamp formats. */
package fr.brarivan.dsl.viewpoint.collab.activity.model.api.activitymetadata;

import fr.brarivan.dsl.viewpoint.collab.activity.model.activitymetadata.ActivityMetadataExport;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

import org.eclipse.emf.cdo.common.branch.CDOBranch;
import org.eclipse.emf.cdo.common.commit.CDOCommitInfoManager;

/** Exports the commits of a branch as activities. */
public interface CommitMetadataExporter {

	/**
	 * Exports the commits of the branch whose time lies between the two instants, both included; a {@code to} of
	 * {@link Instant#EPOCH} means up to the head.
	 */
	ActivityMetadataExport export(CDOCommitInfoManager commitInfoManager, CDOBranch branch, Instant from, Instant to,
			boolean exportChanges, boolean computeImpactedRepresentations);

	/**
	 * Parses "yyyy-MM-dd'T'HH:mm:ss.SSSZ", a local time in ISO format "yyyy-MM-dd'T'HH:mm:ss" (system time zone) or a
	 * number of milliseconds since the epoch.
	 *
	 * @throws DateTimeParseException
	 *             when the text has none of these formats
	 */
	static Instant parseDateTime(String text) {
		if (text.matches("-?\\d{1,18}")) {
			return Instant.ofEpochMilli(Long.parseLong(text));
		}
		try {
			return OffsetDateTime.parse(text, DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ")).toInstant();
		} catch (DateTimeParseException e) {
			return LocalDateTime.parse(text, DateTimeFormatter.ISO_LOCAL_DATE_TIME).atZone(ZoneId.systemDefault()).toInstant();
		}
	}

	/** @return the instant of the branch's last commit, or {@link Instant#EPOCH} if it has none */
	static Instant getHeadInstant(CDOCommitInfoManager commitInfoManager, CDOBranch branch) {
		return Instant.ofEpochMilli(commitInfoManager.getLastCommitOfBranch(branch, true));
	}
}
