/*
 * Creates an empty shared modeling project from a JSON body posted to the exact projects path. The
 * body is validated, then the repository must exist and be started, and only then is the project
 * created through ProjectUtil in a transaction from the base servlet. Each failed step produces
 * its own response: 400 for an invalid body or wrong status, 404 for an unknown repository, and an
 * internal server error when creation fails. Whatever the outcome, the response's status and JSON
 * body are written at the end.
 */
package fr.brarivan.dsl.viewpoint.collab.server.admin.api.project;

import fr.brarivan.dsl.viewpoint.collab.server.admin.api.AbstractServletWithCDOTransaction;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.AdminServerCommonConstants;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.AdminServletValidator;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.AbstractResponse;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.JsonBodyReader;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.JsonBodyWriter;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.ResponseFactory;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.project.ProjectUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.cdo.transaction.CDOTransaction;

/**
 * The servlet used to create a shared modeling project on a specified repository.
 *
 */
public class SharedModelingProjectsResource extends AbstractServletWithCDOTransaction {

    /**
     * Exact path without a wildcard, so project creation is kept apart from the per-repository
     * operations handled under the wildcard alias.
     */
    public static final String ALIAS = "/api/v1.0/projects";

    /**
     * %1$s receives the project name in the summary of every error response.
     */
    private static final String ERROR_MESSAGE = "The project %1$s has not been created.";

    /**
     * Default serial version UID.
     */
    private static final long serialVersionUID = 4787484827257711087L;

    /**
     * {@inheritDoc}
     * 
     *      This servlet must handle post on /api/v1.0/projects ( with a
     *      fr.brarivan.dsl.viewpoint.collab.server.admin.api.project.NewSharedModelingProject as the body
     *      of the request )
     */
    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {

        // Retrieve request information
        NewSharedModelingProject newSharedModelingProject = JsonBodyReader.read(req,
                NewSharedModelingProject.class);

        // Check that the request is valid
        AbstractResponse response = null;
        // NO_ISSUE_DIAGNOSTIC marks a valid body; any other value is a diagnostic text that ends
        // up in the 400 response.
        String diagnostic = AdminServletValidator.validate(newSharedModelingProject);

        // Both names are read before the validation result is checked, so error messages use the
        // project name as received.
        final String repositoryName = newSharedModelingProject.getRepositoryName();
        final String projectName = newSharedModelingProject.getProjectName();
        if (AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC.equals(diagnostic)) {
            // Check that the repository exists
            String repositoryExistsDiagnostic = AdminServletValidator
                    .validateRepositoryExists(repositoryName);
            if (AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC.equals(repositoryExistsDiagnostic)) {
                // Check that the status of the repository is okay (started)
                String repositoryStatusDiagnostic = AdminServletValidator.validateRepositoryStatus(
                        repositoryName, AdminServletValidator.RequiredRepositoryStatus.STARTED);
                if (AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC.equals(repositoryStatusDiagnostic)) {
                    // Create the empty shared modeling project
                    final CDOTransaction transaction = this.getOrCreateTransaction(req, repositoryName);
                    final IStatus creationStatus = ProjectUtil.createNewEmptyRemoteProject(
                            newSharedModelingProject, transaction);
                    if (creationStatus.isOK()) {
                        response = ResponseFactory.createNewSharedModelingProjectResponse(projectName,
                                repositoryName);
                    } else {
                        response = buildErrorResponse(projectName, creationStatus);
                    }
                } else { // Incorrect repository status
                    // A repository that exists but is not started is treated as a bad request
                    // rather than as not found.
                    response = ResponseFactory.createBadRequestErrorResponse(
                            String.format(ERROR_MESSAGE, projectName), repositoryStatusDiagnostic);
                }
            } else { // Repository does not exists
                response = ResponseFactory.createNotFoundErrorResponse(
                        String.format(ERROR_MESSAGE, projectName), repositoryExistsDiagnostic);
            }
        } else { // Incorrect request
            response = ResponseFactory.createBadRequestErrorResponse(
                    String.format(ERROR_MESSAGE, projectName), diagnostic);
        }

        // Build HTTP response using request response
        resp.setStatus(response.getStatus());
        // Passes the response's runtime class, so the writer sees the concrete response type
        // rather than AbstractResponse.
        JsonBodyWriter.write(resp, response.getClass(), response);
    }

    /**
     * With a status message "X" and an exception message "Y", the detail reads "Something happens
     * while creating the shared modeling project: X\nException: Y"; without an exception the
     * second part is left out.
     */
    private AbstractResponse buildErrorResponse(String projectName, IStatus creationStatus) {
        final StringBuilder sb = new StringBuilder();
        sb.append("Something happens while creating the shared modeling project: ");
        sb.append(creationStatus.getMessage());
        if (creationStatus.getException() != null) {
            sb.append("\nException: ");
            sb.append(creationStatus.getException().getMessage());
        }
        return ResponseFactory.createInternalServerErrorResponse(String.format(ERROR_MESSAGE, projectName),
                sb.toString());
    }
}
