package fr.brarivan.dsl.viewpoint.collab.server.admin.api.project;

import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.AbstractResponse;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

/**
 * Define the response for the listing of projects.
 */
public class GetProjectsResponse extends AbstractResponse {

	/** all projects. */
	private List<NewSharedModelingProject> projects;

	/**
	 * Default constructor for deserialization.
	 */
	public GetProjectsResponse() {

	}

	/**
	 * Constructor.
	 * 
	 * @param message
	 *            the standard message
	 * @param projects
	 *            the list of projects
	 */
	protected GetProjectsResponse(final String message, final List<NewSharedModelingProject> projects) {
		// Responses built with this constructor always carry status 200 (SC_OK).
		super(HttpServletResponse.SC_OK, message);
		// The list is kept by reference, not copied, so later changes by the caller show up in
		// this response.
		this.setProjects(projects);
	}

	/**
	 * Get the projects.
	 * 
	 * @return the list of projects.
	 */
	public List<NewSharedModelingProject> getProjects() {
		return projects;
	}

	/**
	 * Set the projects
	 * 
	 * @param projects
	 *            list of projects
	 */
	public void setProjects(final List<NewSharedModelingProject> projects) {
		this.projects = projects;
	}

}
