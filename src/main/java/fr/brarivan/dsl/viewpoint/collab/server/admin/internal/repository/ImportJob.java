package fr.brarivan.dsl.viewpoint.collab.server.admin.internal.repository;

import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.OM;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.util.WebserviceJob;

import java.io.ByteArrayInputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.cdo.server.CDOServerImporter;
import org.eclipse.emf.cdo.server.IRepository;

/**
 * Job that imports data into a repository.
 * 
 */
public class ImportJob extends WebserviceJob {

    private IRepository repository;

    private byte[] data;

    /**
     * Constructor.
     * 
     * @param repository
     *            the repository to import into
     * @param byteArray
     *            the data to import in bytes
     */
    public ImportJob(IRepository repository, byte[] byteArray) {
        super("Import Job"); //$NON-NLS-1$

        this.repository = repository;
        this.data = byteArray;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected IStatus run(IProgressMonitor monitor) {
        // 1. stop the concerned repository
        final boolean isRepositoryStarted = CDORepositoryUtil.isStarted(repository.getName());
        // The repository is stopped so it is not serving while its store is replaced.
        if (isRepositoryStarted) {
            CDORepositoryUtil.stopRepository(repository.getName());
        }

        // 2. remember whether the repository was active before the import
        final boolean activeBeforeImport = repository.isActive();

        try (ByteArrayInputStream bais = new ByteArrayInputStream(data)) {
            // 3. Big blind import
            final CDOServerImporter.XML xmlImporter = new CDOServerImporter.XML(repository);
            // The importer replaces the store content from the XML. An exception returns ERROR at
            // once and skips the restart, so a repository stopped above stays stopped.
            xmlImporter.importRepository(bais);
        } catch (Exception e) {
            OM.LOG.error(
                    String.format("The import to the repository %1$s failed", repository.getName()), e); //$NON-NLS-1$
            return new Status(IStatus.ERROR, OM.BUNDLE_ID,
                    String.format("The import of data into the repository %1$s failed", repository.getName()), e); //$NON-NLS-1$
        }

        // 4. deactivate the repository if the import activated it
        if (repository.isActive() && !activeBeforeImport) {
            repository.deactivate();
        }

        // 5. restart the concerned repository
        IStatus result = Status.OK_STATUS;
        if (isRepositoryStarted) {
            // A restart failure comes back as this job's result, even though the import itself
            // succeeded.
            result = CDORepositoryUtil.startRepository(repository.getName());
        }

        return result;
    }

}
