package fr.brarivan.dsl.viewpoint.collab.server.admin.api;

import fr.brarivan.dsl.viewpoint.collab.server.admin.api.project.NewSharedModelingProject;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.repository.RepositoryData;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.user.NewUser;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.user.SimpleUser;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.cdo.server.IRepository;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * API to be used in order to manage CDO repositories.
 * 
 */
public interface IRepositoryManager {

    /**
     * Pre-start repository tasks.
     * 
     * @param repositoryData
     *            The data of the repository.
     * @return Status
     */
    IStatus preStart(RepositoryData repositoryData);

    /**
     * Post-start repository tasks.
     * 
     * @param repositoryData
     *            The data of the repository.
     * @return Status
     */
    IStatus postStart(RepositoryData repositoryData);

    /**
     * Pre-stop repository tasks.
     * 
     * @param repositoryData
     *            The data of the repository.
     * @return Status
     */
    IStatus preStop(RepositoryData repositoryData);

    /**
     * Post-stop repository tasks.
     * 
     * @param repositoryData
     *            The data of the repository.
     * @return Status
     */
    IStatus postStop(RepositoryData repositoryData);

    /**
     * Returns all referenced users.
     * 
     * @param repositoryName
     *            The name of the repository.
     * @return All users.
     */
    List<SimpleUser> getAllUsers(String repositoryName);

    /**
     * Create a new user.
     * 
     * @param repositoryData
     *            The data of the repository.
     * @param newUser
     *            The user to create.
     * @return Status
     */
    IStatus createUser(RepositoryData repositoryData, NewUser newUser);

    /**
     * Delete a user.
     * 
     * @param repositoryData
     *            The data of the repository.
     * @param userName
     *            The user name.
     * @return Status
     */
    IStatus deleteUser(RepositoryData repositoryData, String userName);

    /**
     * Performs post-creation modifications on a cdo repository.
     * 
     * @param configurationDocument
     *            A document representing the cdo-server.xml.
     * @param config
     *            The config element in the cdo-server.xml file.
     * @param repositoryData
     *            The data of the repository.
     */
    void manage(Document configurationDocument, Element config, RepositoryData repositoryData);

    /**
     * Actions to perform in order to be able to import data into a repository. For instance an import may have to
     * change the authentication properties to disable it.
     * 
     * @param repositoryData
     *            The data of the repository.
     * @return The cdo repository instance in order to import data.
     */
    Optional<IRepository> prepareRepositoryForImport(RepositoryData repositoryData);

    /**
     * Perform post creation tasks.
     * 
     * @param modelingProject
     *            The modeling project linked to the shared modeling project.
     * @return Status
     */
    IStatus postSharedModelingProjectCreation(NewSharedModelingProject modelingProject);

    /**
     * Returns the authentication type.
     * 
     * @return The authentication type.
     */
    String getKey();

    /**
     * Tells whether a running repository uses the authentication this manager handles, as its authenticator or
     * security manager shows it.
     * 
     * @param repository
     *            a running repository
     * @return <code>true</code> if this manager handles the authentication of the repository
     */
    boolean canHandleAuthenticationType(IRepository repository);

    /**
     * Validate authentication data. It may be used by other managers using the same database.
     * 
     * @param data
     *            The authentication data to validate.
     * @return The diagnostic (a error message, "NO_ISSUE_DIAGNOSTIC" if no issue).
     */
    String validateData(Map<String, Object> data);

    /**
     * Validates the new user.
     * 
     * @param user
     *            The user that we have to register in the database.
     * @param repositoryName
     *            The repository in which the user is about to be registered.
     * @return an diagnostic message.
     */
    String validateNewUser(NewUser user, String repositoryName);

}
