/*
 * Turns the repository elements of a CDO server XML configuration into IRepository instances,
 * using the inherited getDocument and getRepository to parse the file and build each one.
 * getRepositories builds a repository for every repository element without activating any of them.
 * configure instead picks the first element whose name attribute matches, can make a Store drop
 * all its data on activation, and then runs preActivate, container registration and postActivate
 * in that order. Subclasses change the steps around registration through the two hooks, and by
 * default postActivate installs the special-user check on the repository's authenticator.
 */
package fr.brarivan.dsl.viewpoint.collab.server.admin.internal.repository;

import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.security.SpecialUserUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.cdo.internal.server.bundle.OM;
import org.eclipse.emf.cdo.server.CDOServerUtil;
import org.eclipse.emf.cdo.server.IRepository;
import org.eclipse.emf.cdo.server.IStore;
import org.eclipse.emf.cdo.spi.server.RepositoryConfigurator;
import org.eclipse.emf.cdo.spi.server.Store;
import org.eclipse.net4j.util.container.IManagedContainer;
import org.eclipse.net4j.util.om.trace.ContextTracer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Create repositories from configuration file.
 */
public abstract class AbstractRepositoryConfigurator extends RepositoryConfigurator {

    /** Name of the repository configuration tag in configuration files. */
    protected static final String REPOSITORY_TAG_NAME = "repository";

    /**
     * Attribute of a repository element that configure compares with the requested repository
     * name.
     */
    protected static final String NAME_ATTRIBUTE = "name";

    private static final ContextTracer TRACER = new ContextTracer(OM.DEBUG_REPOSITORY, AdminRepositoryConfigurator.class);

    /**
     * Format arguments are the repository name, then the configuration file path.
     */
    private static final String START_REPOSITORY_ERROR = "The repository %s in %s could not to be started"; //$NON-NLS-1$
    
    /**
     * Default constructor.
     * 
     * @param container
     *            the IPluginContainer containing the <code>cdo.repositories</code> extension.
     */
    public AbstractRepositoryConfigurator(IManagedContainer container) {
        super(container);
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.eclipse.emf.cdo.server.IRepositoryConfigurator#getRepositories(java.io.File)
     */
    public IRepository[] getRepositories(File configFile) throws CoreException, SAXException {
        final List<IRepository> repositories = new ArrayList<IRepository>();
        Document document;
        try {
            document = getDocument(configFile);
        } catch (ParserConfigurationException | SAXException | IOException e) {
            // Parser setup and I/O failures are rethrown as SAXException so the method keeps the
            // checked exceptions of its signature.
            throw new SAXException(e);
        }
        // Matches repository elements at any depth, in document order, so the returned array
        // follows the order of the file.
        final NodeList elements = document.getElementsByTagName(REPOSITORY_TAG_NAME);

        for (int i = 0; i < elements.getLength(); i++) {
            final Element repositoryConfig = (Element) elements.item(i);
            final IRepository repository = getRepository(repositoryConfig);
            repositories.add(repository);
        }
        return repositories.toArray(new IRepository[repositories.size()]);
    }

    protected IStatus configure(File configFile, String repositoryName, boolean dropData)
            throws CoreException, ParserConfigurationException, SAXException, IOException {
        IStatus status = Status.OK_STATUS;
        if (TRACER.isEnabled()) {
            TRACER.trace("Configuring CDO server from " + configFile.getAbsolutePath()); //$NON-NLS-1$
        }
        // Exceptions from getDocument reach the caller unchanged; only a missing repository turns
        // into an ERROR status.
        final IRepository configuredRepository = configure(getDocument(configFile), repositoryName, dropData);
        if (configuredRepository == null) {
            status = new Status(IStatus.ERROR, "fr.brarivan.dsl.viewpoint.collab.server.admin", String.format(START_REPOSITORY_ERROR, //$NON-NLS-1$
                    repositoryName, configFile.toString()));
        }
        return status;
    }
    
    protected IRepository configure(Document document, String repositoryName, boolean dropData) throws CoreException {
        final NodeList elements = document.getElementsByTagName(REPOSITORY_TAG_NAME);
        Element repositoryElement = null;
        // The loop stops at the first element whose name matches, so with duplicate names the
        // earlier one wins.
        for (int i = 0; repositoryElement == null && i < elements.getLength(); i++) {
            final Element repositoryConfig = (Element) elements.item(i);
            if (repositoryName.equals(repositoryConfig.getAttribute(NAME_ATTRIBUTE))) {
                repositoryElement = repositoryConfig;
            }
        }
        IRepository repository = null;
        if (repositoryElement != null) {
            repository = getRepository(repositoryElement);
            final IStore store = repository.getStore();
            // Only a Store subclass exposes the drop-data switch; other store types are configured
            // without it, even when dropData is true.
            if (store instanceof Store) {
                final Store st = (Store)store;
                if (dropData) {
                    st.setDropAllDataOnActivate(true);
                }
            }
            preActivate(repository);
            // Registration goes to the admin bundle's container and is skipped when this
            // configurator has no container; the hooks around it run either way.
            if (this.getContainer() != null) {
                CDOServerUtil.addRepository(fr.brarivan.dsl.viewpoint.collab.server.admin.internal.OM.Activator.getContainer(), repository);
            }
            postActivate(repository);
        }
        // Null when no element carries the requested name, which the File overload reports as an
        // error status.
        return repository;
    }

    /**
     * Hook run before the repository is added to the container; empty by default.
     */
    protected void preActivate(IRepository repository) {
        //nothing
    }

    /**
     * Runs after registration; a subclass that overrides it without calling super loses the
     * special-user check.
     */
    protected void postActivate(IRepository repository) {
        // The admin's own sessions (WEB_ADMIN) are let into the repository by its authenticator.
        SpecialUserUtil.setSpecialUserCheck(repository.getSessionManager().getAuthenticator(), repository.getName());
    }
}
