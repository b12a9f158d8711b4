/* Stand-in for fr.brarivan.dsl.viewpoint.collab.activity.model.api.activitymetadata.AbstractCDOCommitMetadataExporter:
 * one activity per commit info (user, time, comment), subclasses adding the changes as properties. */
package fr.brarivan.dsl.viewpoint.collab.activity.model.api.activitymetadata;

import fr.brarivan.dsl.viewpoint.collab.activity.model.activitymetadata.Activity;
import fr.brarivan.dsl.viewpoint.collab.activity.model.activitymetadata.ActivityMetadataExport;

import java.time.Instant;

import org.eclipse.emf.cdo.common.branch.CDOBranch;
import org.eclipse.emf.cdo.common.branch.CDOBranchPoint;
import org.eclipse.emf.cdo.common.commit.CDOCommitInfo;
import org.eclipse.emf.cdo.common.commit.CDOCommitInfoManager;

/** Reads the commit infos of the branch in time order, one {@link Activity} each. */
public abstract class AbstractCDOCommitMetadataExporter implements CommitMetadataExporter {

	@Override
	public ActivityMetadataExport export(CDOCommitInfoManager commitInfoManager, CDOBranch branch, Instant from, Instant to,
			boolean exportChanges, boolean computeImpactedRepresentations) {
		Instant end = Instant.EPOCH.equals(to) ? CommitMetadataExporter.getHeadInstant(commitInfoManager, branch) : to;
		ActivityMetadataExport export = new ActivityMetadataExport(from, end);
		long endTime = end.toEpochMilli();
		if (endTime != CDOBranchPoint.UNSPECIFIED_DATE && !from.isAfter(end)) {
			commitInfoManager.getCommitInfos(branch, from.toEpochMilli(), endTime, commitInfo -> {
				Activity activity = new Activity();
				activity.setUser(commitInfo.getUserID());
				activity.setDate(Instant.ofEpochMilli(commitInfo.getTimeStamp()).toString());
				activity.setComment(commitInfo.getComment());
				if (exportChanges) {
					addChanges(commitInfo, activity, computeImpactedRepresentations);
				}
				export.getActivities().add(activity);
			});
		}
		return export;
	}

	/** Adds the changes of the commit to the activity, as properties made by {@link #createProperty}. */
	protected abstract void addChanges(CDOCommitInfo current, Activity activity, boolean computeImpactedRepresentations);

	protected Activity.Property createProperty(String key, String value) {
		return new Activity.Property(key, value);
	}
}
