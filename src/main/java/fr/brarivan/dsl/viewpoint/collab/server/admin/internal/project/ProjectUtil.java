package fr.brarivan.dsl.viewpoint.collab.server.admin.internal.project;

import fr.brarivan.dsl.viewpoint.collab.server.admin.api.IRepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.project.NewSharedModelingProject;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.repository.RepositoryData;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.OM;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.extension.repositorymanager.RepositoryManagerService;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.repository.CDOServerConfigFileUtil;

import java.util.Optional;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.cdo.eresource.CDOResourceFolder;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.cdo.util.CommitException;
import org.eclipse.sirius.viewpoint.DAnalysis;
import org.eclipse.sirius.viewpoint.ViewpointFactory;

/**
 * Util class to manage the project creation.
 */
public final class ProjectUtil {
	
	/**
	 * Private constructor to prevent instantiation.
	 */
	private ProjectUtil() {
	}
	
	/**
	 * Create a new project resource on the remote server.
	 *	
	 * @param newSharedModelingProject
	 * 				The project to create on the remote server.
	 * @param cdoTransaction
	 * 				The {@link CDOTransaction} used to create the project.
	 * @return 
	 * 				An {@link IStatus} returning additional information concerning
	 * 				the current project creation.
	 */
	public static IStatus createNewEmptyRemoteProject(NewSharedModelingProject newSharedModelingProject,
			CDOTransaction cdoTransaction) {

		// Stays OK unless the commit fails or the post-creation step returns ERROR.
		IStatus status = Status.OK_STATUS;
		
		final String repositoryName = newSharedModelingProject.getRepositoryName();

		String projectName = newSharedModelingProject.getProjectName();
		
		// Creates the analysis stored in the aird resource
		final DAnalysis dAnalysis = ViewpointFactory.eINSTANCE.createDAnalysis();
		
		// Create the remote project resources
		final CDOResourceFolder remoteProjectFolder = cdoTransaction.getOrCreateResourceFolder(projectName);
		final CDOResource remoteAirdResource = remoteProjectFolder.addResource("representations.aird");
		remoteAirdResource.getContents().add(dAnalysis);
		
		// Commit
		try {
			// For example project "P" gives the commit comment "[REST Admin] Create Project P".
			cdoTransaction.setCommitComment("[REST Admin] Create Project " + projectName);
			cdoTransaction.commit();
		} catch (CommitException e) {
			String message = String.format("The project %1$s has not been correctly created.", projectName);
			OM.LOG.error(message, e);
			// Rolling back discards the uncommitted folder and aird resource, leaving the
			// transaction usable.
			cdoTransaction.rollback();
			status = new Status(IStatus.ERROR, OM.BUNDLE_ID, message, e);
		}
		
		// Post-creation runs only after a successful commit, so a manager never sees a project
		// that was not stored.
		if (status.isOK()) {
			// Post shared modeling project creation if there is an IRepositoryManager defined
			Optional<RepositoryData> repositoryData = CDOServerConfigFileUtil.getInstance().getRepositoryData(repositoryName);
			// An unknown repository gives an empty key, which falls back to the default manager
			// unless a descriptor is registered under it.
			String authType = repositoryData.map(RepositoryData::getAuthenticationType).orElse("");
			IRepositoryManager repositoryManager = RepositoryManagerService.getInstance().getRepositoryManager(authType);
			IStatus postCreationStatus = repositoryManager.postSharedModelingProjectCreation(newSharedModelingProject);
			// Only an ERROR result replaces the status; warnings and infos are dropped and the OK
			// status is returned.
			if (postCreationStatus.getSeverity() == IStatus.ERROR) {
				OM.LOG.error("The post shared modeling project went wrong", postCreationStatus.getException());
				status = postCreationStatus;
			}
		}
		
		return status;
	}

}
