/* Stand-in for fr.brarivan.dsl.viewpoint.collab.activity.model.activitymetadata.ActivityMetadataExport: the result
 * of a commit history export, the activities between two instants. */
package fr.brarivan.dsl.viewpoint.collab.activity.model.activitymetadata;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

/** The activities of a branch between two instants, oldest first. */
public class ActivityMetadataExport {

	private final Instant from;

	private final Instant to;

	private final List<Activity> activities = new ArrayList<>();

	public ActivityMetadataExport(Instant from, Instant to) {
		this.from = from;
		this.to = to;
	}

	public Instant getFrom() {
		return from;
	}

	public Instant getTo() {
		return to;
	}

	public List<Activity> getActivities() {
		return activities;
	}
}
