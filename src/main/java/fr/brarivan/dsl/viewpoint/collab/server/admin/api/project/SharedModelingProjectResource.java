/*
 * Serves HTTP operations on the projects of a named repository: GET lists projects or starts an
 * extraction, DELETE starts a deletion, and POST starts an upload. Each handler passes a lambda to
 * a WsApiExecutor, which supplies the path segments as arguments and writes the returned response.
 * Project names come from doGetProjectPaths, which reads the root resource at the main branch head
 * and keeps its first-level resource folders. Long work is handed to ImportCall or ExportCall,
 * whose process id and log or result files are turned into URLs under the export segments. A
 * ConcurrentModificationException from those calls becomes a 409 busy error.
 */
package fr.brarivan.dsl.viewpoint.collab.server.admin.api.project;

import fr.brarivan.dsl.viewpoint.collab.server.admin.api.AdminServerConfigurationHelper;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.CommonUtil;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.AbstractResponse;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.ErrorResponse;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.ResponseFactory;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.WsApiExecutor;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.task.AsyncTaskWithLogResponse;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.LocalClientCall;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.project.ExportCall;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.project.ImportCall;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.repository.CDORepositoryUtil;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.stream.Collectors;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.emf.cdo.common.branch.CDOBranchPoint;
import org.eclipse.emf.cdo.common.id.CDOID;
import org.eclipse.emf.cdo.common.revision.CDOList;
import org.eclipse.emf.cdo.common.util.CDOResourceNodeNotFoundException;
import org.eclipse.emf.cdo.eresource.EresourcePackage;
import org.eclipse.emf.cdo.server.IStoreAccessor;
import org.eclipse.emf.cdo.server.StoreThreadLocal;
import org.eclipse.emf.cdo.spi.common.branch.InternalCDOBranchManager;
import org.eclipse.emf.cdo.spi.common.revision.InternalCDORevision;
import org.eclipse.emf.cdo.spi.common.revision.InternalCDORevisionManager;
import org.eclipse.emf.cdo.spi.server.InternalRepository;
import org.eclipse.emf.cdo.spi.server.InternalStore;
import org.eclipse.emf.common.util.URI;

public class SharedModelingProjectResource extends HttpServlet {

    /**
     * The part of the path after this prefix supplies the repository name and, for GET and DELETE,
     * a project name as the executor's arguments.
     */
    public static final String ALIAS = "/api/v1.0/projects/*";

    /**
     * Prefix of extraction result URLs; getProjectPathResult appends the result file's path
     * relative to the ImportCall root folder.
     */
    public static final String EXPORT_RESULT_SEGMENT = "/api/v1.0/exports/projects/";

    public static final String EXPORT_RESULT_ALIAS = EXPORT_RESULT_SEGMENT + "*";

    /**
     * Prefix of log URLs; getLogURLResult appends the log file's path relative to the logs folder.
     */
    public static final String LOG_CLIENT_SEGMENT = "/api/v1.0/exports/logs/";

    public static final String LOG_CLIENT_ALIAS = LOG_CLIENT_SEGMENT + "*";

    /**
     * Both messages are MessageFormat patterns whose {0} receives the repository name in
     * doGetProjectPaths.
     */
    private static final String ERROR_BRANCHING_REPOSITORY = "Error on repository {0}: branching mode is not supported.";

    private static final String ERROR_INACTIVE_REPOSITORY = "Error on repository {0}: repository is no more active.";

    /**
     * Uses Boolean.TRUE as the fallback for CommonUtil.getBoolean, so a service is refused only
     * when its configured value resolves to false; the exception stops the handler before any
     * repository is touched.
     */
    private static void assertServiceEnabled(String enablementKey, String serviceName) {
        final Object conf = AdminServerConfigurationHelper.getInstance().get(enablementKey);
        if (!CommonUtil.getBoolean(conf, Boolean.TRUE)) {
            throw new UnsupportedOperationException(String.format(
                    "The %1s is not enabled on this server, contact your administrator.", serviceName));
        }
    }

    public SharedModelingProjectResource() {
        super();
    }

    /**
     * Same folder that getProjectPathResult relativizes result files against, so a result URL
     * fragment resolves back to a file under this root.
     */
    public static Path getExportResultResourceRoot() {
        return Paths.get(ImportCall.INSTANCE.getRootPath());
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        final WsApiExecutor runner = new WsApiExecutor("Listing Projects of %1$s", req, resp,
                String.class, String.class);
        // A second path segment is read as the project name and switches to extraction; "*" asks
        // for every project, and with a single segment the repository's projects are only listed.
        if (runner.getPathSize() > 1) {
            final String projectName = runner.getSegment(1);
            if ("*".equals(projectName)) {
                runner.setAction("Extract Projects from %1$s");
            } else {
                // In the action pattern %1$s receives the repository name and %2$s the project
                // name.
                runner.setAction("Extract Project %2$s from %1$s");
            }
            runner.perform(args -> readProject(req, (String) args[0], projectName));
        } else {
            runner.perform(args -> listProjects(req, (String) args[0]));
        }
    }

    /**
     * Checks the service flag, resolves the repository, checks that the project exists, starts an
     * ImportCall and returns its pid, log URL and one result path per extracted project.
     */
    protected AbstractResponse readProject(HttpServletRequest req, String repoName, String projectName)
            throws IOException {
        AbstractResponse result = null;

        assertServiceEnabled("admin.server.api.project.get.enabled", "project extraction");

        // A missing parameter parses as false, so URLs are returned unless systemPath=true asks
        // for absolute file paths.
        boolean isSystemPath = Boolean.parseBoolean(req.getParameter("systemPath"));

        InternalRepository repository = getRequiredRepository(repoName);

        String actualProjectName = projectName;
        // Stored folder names are encoded, so they are decoded here to be compared with the
        // decoded project name from the request.
        List<String> projectNames = doGetProjectPaths(repository).stream().map(URI::decode)
                .collect(Collectors.toList());
        if (!"*".equals(projectName)) {
            // The encoded form, for example "my%20project" for "my project", goes to ImportCall
            // and the error text, while the decoded form is used for the lookup and the result
            // file names.
            actualProjectName = URI.encodeSegment(projectName, false);
            if (!projectNames.contains(projectName)) {
                throw new CDOResourceNodeNotFoundException(
                        "Resource node not found: " + actualProjectName);
            }
            // The result will contain only the project that was specifically imported.
            projectNames = Collections.singletonList(projectName);
        }

        // With "*" the list still holds every project, so one result path is built per project
        // name.
        try {
            final ImportCall.ImportInvocation invocation = ImportCall.INSTANCE.perform(repoName, actualProjectName);
            final List<String> resultPaths = projectNames.stream()
                    .map(it -> getProjectPathResult(req, invocation.getResultFile(it), isSystemPath))
                    .collect(Collectors.toList());
            result = new GetProjectResponse(invocation.getPid(), getLogURLResult(req, invocation.getLog()),
                    resultPaths);
        } catch (ConcurrentModificationException cme) {
            // A ConcurrentModificationException means another local call is running; the request
            // is answered with a 409 instead of starting a second one.
            result = createBusyError("Getting project from repository has not been started.");
        }
        return result;
    }

    private String getProjectPathResult(HttpServletRequest req, Path file, boolean isSystemPath) {
        if (isSystemPath) {
            return file.toAbsolutePath().normalize().toString();
        }
        final String fragment = Paths.get(ImportCall.INSTANCE.getRootPath()).relativize(file).toString();
        final String encodedFragment = URI.createFileURI(fragment).toString();
        return req.getScheme() + "://" + req.getServerName() + ":"
                + req.getServerPort() + SharedModelingProjectResource.EXPORT_RESULT_SEGMENT
                + encodedFragment;
    }

    /**
     * The log file is expected under the "logs" subfolder of the configured directory; a file
     * outside it would produce ".." segments in the URL.
     */
    private String getLogURLResult(HttpServletRequest req, Path file) {
        final Path logsFolder = Paths.get(
                AdminServerConfigurationHelper.getInstance().getLocalClientCallLogsDirectoryPath(), "logs");
        final String fragment = logsFolder.relativize(file).toString();
        final String encodedFragment = URI.createFileURI(fragment).toString();
        return req.getScheme() + "://" + req.getServerName() + ":"
                + req.getServerPort() + SharedModelingProjectResource.LOG_CLIENT_SEGMENT
                + encodedFragment;
    }

    /**
     * Unlike extraction, listing has no enablement check; each entry keeps the stored encoded name
     * as its path and the decoded name as its project name.
     */
    protected GetProjectsResponse listProjects(HttpServletRequest req, String repoName) {
        final InternalRepository repository = getRequiredRepository(repoName);
        final Collection<String> projectNames = doGetProjectPaths(repository);
        final List<NewSharedModelingProject> projects = projectNames.stream().map(it -> {
            final NewSharedModelingProject project = new NewSharedModelingProject();
            project.setRepositoryName(repoName);
            project.setProjectName(URI.decode(it));
            project.setPath(it);
            return project;
        }).collect(Collectors.toList());
        return new GetProjectsResponse(null, projects);
    }

    /**
     * Turns an unknown repository name into a NoSuchElementException carrying that name.
     */
    private InternalRepository getRequiredRepository(String repoName) {
        return CDORepositoryUtil.getRepositoryFromName(repoName).orElseThrow(
                () -> new NoSuchElementException("No repository: " + repoName));
    }

    @Override
    protected void doDelete(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {
        // DELETE needs both a repository and a project segment.
        new WsApiExecutor("Deleting Project of %1$s", req, resp, String.class, String.class).perform(
                args -> {
                    final String repoName = (String) args[0];
                    final String projectName = (String) args[1];

                    assertServiceEnabled("admin.server.api.project.delete.enabled", "project deletion");

                    final InternalRepository repository = getRequiredRepository(repoName);

                    final String actualProjectName = URI.encodeSegment(projectName, false);
                    final Collection<String> projectNames = doGetProjectPaths(repository);
                    // Here the encoded request name is compared with the stored encoded names,
                    // whereas readProject decodes the stored names; both compare the same form on
                    // each side.
                    if (!projectNames.contains(actualProjectName)) {
                        throw new CDOResourceNodeNotFoundException("Resource node not found: "
                                + actualProjectName);
                    }

                    try {
                        // The decoded name is handed to ExportCall; the response only reports that
                        // deletion was triggered, with its pid and log URL.
                        final LocalClientCall.Invocation delete = ExportCall.INSTANCE.performDelete(repoName,
                                projectName);
                        final String message = String.format(
                                "The project %2$s of %1$s deletion has been triggered.", repoName, projectName);
                        final DeletedProjectResponse result = new DeletedProjectResponse(delete.getPid(),
                                getLogURLResult(req, delete.getLog()), message);
                        result.setRepositoryName(repoName);
                        result.setProjectName(projectName);
                        return result;
                    } catch (ConcurrentModificationException e) {
                        return createBusyError(String.format("The project %1s has not been deleted.", projectName));
                    }
                });
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {
        new WsApiExecutor("Post Projects", req, resp, String.class).perform(args -> {
            AbstractResponse response;
            String repoName = (String) args[0];
            // sourcePath is passed on unchecked, null when absent, and overrideExistingProject
            // defaults to false when missing.
            final String sourcePath = req.getParameter("sourcePath");
            final boolean isOverrideExistingProject = Boolean
                    .parseBoolean(req.getParameter("overrideExistingProject"));
            assertServiceEnabled("admin.server.api.project.post.enabled", "project upload");

            // The result is discarded; the call only makes an unknown repository fail before an
            // upload is started.
            getRequiredRepository(repoName);

            try {
                final LocalClientCall.Invocation export = ExportCall.INSTANCE.perform(repoName,
                        isOverrideExistingProject, sourcePath);
                response = new AsyncTaskWithLogResponse(export.getPid(), getLogURLResult(req, export.getLog()));
            } catch (ConcurrentModificationException e) {
                response = createBusyError("Uploading Projects into the repository has not started.");
            }
            return response;
        });
    }

    /**
     * Every busy case shares status 409 (conflict) with the same detail text, and only the message
     * differs.
     */
    private static ErrorResponse createBusyError(String message) {
        return ResponseFactory.createErrorResponse(message, HttpServletResponse.SC_CONFLICT,
                "Platform already busy");
    }

    /**
     * Refuses branching and inactive repositories, then returns the stored names of the resource
     * folders directly under the root resource; the collection stays empty when either manager is
     * missing.
     */
    private Collection<String> doGetProjectPaths(InternalRepository repo) {
        Collection<String> projects = new ArrayList<>();

        if (repo.isSupportingBranches()) {
            throw new IllegalStateException(MessageFormat.format(ERROR_BRANCHING_REPOSITORY, repo.getName()));
        } else if (!repo.isActive()) {
            throw new IllegalStateException(MessageFormat.format(ERROR_INACTIVE_REPOSITORY, repo.getName()));
        }

        CDOID rootResourceId = repo.getRootResourceID();
        InternalCDORevisionManager revisionManager = repo.getRevisionManager();
        InternalCDOBranchManager branchManager = repo.getBranchManager();

        if (revisionManager != null && branchManager != null) {
            // Prepare repository fetching
            CDOBranchPoint mainBranchHead = branchManager.getMainBranch().getHead();
            InternalStore store = repo.getStore();
            // The reader is bound to this thread so that revisions missing from the cache can be
            // loaded from the store; the finally block releases it even when a lookup throws.
            IStoreAccessor reader = store.getReader(null);
            StoreThreadLocal.setAccessor(reader);
            // Revisions are read at the main branch head with reference chunk -1, prefetch depth 0
            // and load on demand enabled.
            try {
                // Retrieve root resource in memory
                InternalCDORevision rootRevision = revisionManager.getRevision(rootResourceId, mainBranchHead, -1, 0,
                        true);
                Collection<InternalCDORevision> potentialProjects = prefetchRepoContentRevisions(revisionManager,
                        mainBranchHead, rootRevision);

                // Retrieve potential projects
                potentialProjects.stream().forEach(potentialProjectRevision -> {
                    // Names are added as stored, still URI-encoded, in the order of the root's
                    // contents.
                    String projectNodeName = (String) potentialProjectRevision
                            .getValue(EresourcePackage.Literals.CDO_RESOURCE_NODE__NAME);
                    projects.add(projectNodeName);
                });
            } finally {
                // Prepare repository exit, even when a lookup fails
                StoreThreadLocal.release();
            }
        }
        return projects;
    }

    /**
     * Walks the root resource's contents, keeping only entries held as CDOIDs whose revision is a
     * resource folder; resources at root level are skipped, and non-list contents give an empty
     * collection.
     */
    private Collection<InternalCDORevision> prefetchRepoContentRevisions(
            InternalCDORevisionManager revisionManager, CDOBranchPoint mainBranchHead,
            InternalCDORevision repoRevision) {
        Collection<InternalCDORevision> potentialProjects = new ArrayList<>();
        Object contentRepo = repoRevision.getValue(EresourcePackage.Literals.CDO_RESOURCE__CONTENTS);
        // Java filter: Pick resources folders
        if (contentRepo instanceof CDOList) {
            for (Object firstLevelElt : (CDOList) contentRepo) {
                if (firstLevelElt instanceof CDOID) {
                    CDOID firstLevelEltId = (CDOID) firstLevelElt;
                    InternalCDORevision firstLevelEltRevision = revisionManager
                            .getRevision(firstLevelEltId, mainBranchHead, -1, 0, true);
                    // Only folders count as projects; any other first-level node is ignored.
                    if (firstLevelEltRevision.isResourceFolder()) {
                        potentialProjects.add(firstLevelEltRevision);
                    }
                }
            }
        } else {
            // Server error
            return potentialProjects;
        }
        return potentialProjects;
    }
}
