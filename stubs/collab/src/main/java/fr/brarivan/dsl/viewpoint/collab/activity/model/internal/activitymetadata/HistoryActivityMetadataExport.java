/* Stand-in for fr.brarivan.dsl.viewpoint.collab.activity.model.internal.activitymetadata.HistoryActivityMetadataExport:
 * the commit history export as carried by the REST response (plain fields for gson). */
package fr.brarivan.dsl.viewpoint.collab.activity.model.internal.activitymetadata;

import fr.brarivan.dsl.viewpoint.collab.activity.model.activitymetadata.Activity;
import fr.brarivan.dsl.viewpoint.collab.activity.model.activitymetadata.ActivityMetadataExport;

import java.util.ArrayList;
import java.util.List;

/** A gson-writable copy of an {@link ActivityMetadataExport}: ISO-8601 bounds and the activities. */
public class HistoryActivityMetadataExport {

	private final String from;

	private final String to;

	private final List<Activity> activities;

	public HistoryActivityMetadataExport(ActivityMetadataExport export) {
		this.from = String.valueOf(export.getFrom());
		this.to = String.valueOf(export.getTo());
		this.activities = new ArrayList<>(export.getActivities());
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public List<Activity> getActivities() {
		return activities;
	}
}
