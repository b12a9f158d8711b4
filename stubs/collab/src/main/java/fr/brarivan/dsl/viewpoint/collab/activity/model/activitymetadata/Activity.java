/* Stand-in for fr.brarivan.dsl.viewpoint.collab.activity.model.activitymetadata.Activity: one commit (or several
 * squashed commits) of a repository's history: user, date, comment and extra properties. */
package fr.brarivan.dsl.viewpoint.collab.activity.model.activitymetadata;

import java.util.ArrayList;
import java.util.List;

/** An entry of the commit history; plain fields so that gson writes it. */
public class Activity {

	private String user;

	/** ISO-8601 instant of the (last) commit. */
	private String date;

	private String comment;

	private final List<Property> properties = new ArrayList<>();

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public List<Property> getProperties() {
		return properties;
	}

	/** A key/value property of an activity, e.g. newObjects = "3". */
	public static class Property {

		private final String key;

		private final String value;

		public Property(String key, String value) {
			this.key = key;
			this.value = value;
		}

		public String getKey() {
			return key;
		}

		public String getValue() {
			return value;
		}
	}
}
