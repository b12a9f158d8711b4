package fr.brarivan.dsl.viewpoint.collab.server.admin.internal.util;

import org.eclipse.core.runtime.jobs.Job;

/**
 * Base for the web service jobs; it adds only the FAMILY constant.
 */
public abstract class WebserviceJob extends Job {
	
	public static final String FAMILY = "fr.brarivan.dsl.viewpoint.collab.server.admin.webserviceJob";

	/**
	 * Creates a new Job
	 * 
	 * @param name
	 *            the name of the Job
	 */
	public WebserviceJob(String name) {
		super(name);
	}
}
