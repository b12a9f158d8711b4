/* Stand-in for fr.brarivan.dsl.viewpoint.collab.activity.model.api.activitymetadata.SquashingCdoCommitMetadataExporter:
 * merges the consecutive activities of one user given by another exporter. */
package fr.brarivan.dsl.viewpoint.collab.activity.model.api.activitymetadata;

import fr.brarivan.dsl.viewpoint.collab.activity.model.activitymetadata.Activity;
import fr.brarivan.dsl.viewpoint.collab.activity.model.activitymetadata.ActivityMetadataExport;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.eclipse.emf.cdo.common.branch.CDOBranch;
import org.eclipse.emf.cdo.common.commit.CDOCommitInfoManager;

/**
 * Consecutive activities of the same user become one: the date of the last, the comments one per line, the
 * numeric properties of the same key summed (other properties kept).
 */
public class SquashingCdoCommitMetadataExporter implements CommitMetadataExporter {

	private final CommitMetadataExporter delegate;

	public SquashingCdoCommitMetadataExporter(CommitMetadataExporter delegate) {
		this.delegate = delegate;
	}

	@Override
	public ActivityMetadataExport export(CDOCommitInfoManager commitInfoManager, CDOBranch branch, Instant from, Instant to,
			boolean exportChanges, boolean computeImpactedRepresentations) {
		ActivityMetadataExport export = delegate.export(commitInfoManager, branch, from, to, exportChanges, computeImpactedRepresentations);
		List<Activity> squashed = new ArrayList<>();
		Activity last = null;
		for (Activity activity : export.getActivities()) {
			if (last != null && Objects.equals(last.getUser(), activity.getUser())) {
				merge(last, activity);
			} else {
				last = activity;
				squashed.add(activity);
			}
		}
		export.getActivities().clear();
		export.getActivities().addAll(squashed);
		return export;
	}

	private static void merge(Activity target, Activity next) {
		target.setDate(next.getDate());
		String comment = next.getComment();
		if (comment != null && !comment.isEmpty()) {
			String previous = target.getComment();
			target.setComment(previous == null || previous.isEmpty() ? comment : previous + "\n" + comment);
		}
		List<Activity.Property> properties = target.getProperties();
		for (Activity.Property property : next.getProperties()) {
			int index = indexOf(properties, property.getKey());
			if (index >= 0 && isNumber(properties.get(index).getValue()) && isNumber(property.getValue())) {
				long sum = Long.parseLong(properties.get(index).getValue()) + Long.parseLong(property.getValue());
				properties.set(index, new Activity.Property(property.getKey(), String.valueOf(sum)));
			} else {
				properties.add(property);
			}
		}
	}

	private static int indexOf(List<Activity.Property> properties, String key) {
		for (int i = 0; i < properties.size(); i++) {
			if (Objects.equals(properties.get(i).getKey(), key)) {
				return i;
			}
		}
		return -1;
	}

	private static boolean isNumber(String value) {
		return value != null && value.matches("-?\\d{1,18}");
	}
}
