/*
 * Writes the LDAP authentication setup of one repository and recognizes repositories already set
 * up that way. manage first writes a per-repository ldap.properties file from the authentication
 * data, then appends an authenticator element to the given parent whose description attribute
 * holds that file's absolute path. validateData hands the data to LDAPUtil, and validateNewUser
 * always answers with an error because users are only authenticated here, never created.
 * canHandleAuthenticationType accepts a repository only when its session authenticator is an
 * LDAPAuthenticator and it has no security manager.
 */
package fr.brarivan.dsl.viewpoint.collab.server.admin.internal.contribution.ldap;

import fr.brarivan.dsl.viewpoint.collab.server.admin.api.AbstractRepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.CommonUtil;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.IRepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.LDAPUtil;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.repository.RepositoryData;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.user.NewUser;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.OM;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.security.ldap.LDAPSpecialUserAwareAuthenticatorFactory;
import fr.brarivan.dsl.viewpoint.collab.server.usermgmt.internal.auth.ldap.LDAPAuthenticator;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.eclipse.emf.cdo.server.IRepository;
import org.eclipse.emf.cdo.server.ISessionManager;
import org.eclipse.emf.cdo.server.spi.security.InternalSecurityManager;
import org.eclipse.net4j.util.security.IAuthenticator;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Manager used to configure a repository to use LDAP authentication.
 */
public class LdapAuthenticationRepositoryManager extends AbstractRepositoryManager implements IRepositoryManager {

    /**
     * The error message used when users are added.
     */
    public static final String USERS_CANNOT_BE_CREATED = "User creation is not supported, repository %1$s does not manage users but only authentication with LDAP. Contact your LDAP administrator if you need to add a new user."; //$NON-NLS-1$

    /**
     * Value returned by getKey to identify this manager among the repository managers.
     */
    private static final String KEY = "LDAP";

    private static final String DESCRIPTION_XML_TAG_ATTRIBUTE = "description";

    private static final String TYPE_XML_TAG_ATTRIBUTE = "type";

    private static final String AUTHENTICATOR_XML_TAG = "authenticator";

    /**
     * The name of the configuration file used by the {@link LDAPAuthenticator}.
     */
    private static final String LDAP_CONFIG_PROPERTIES_FILE = "ldap.properties";

    @Override
    public void manage(Document document, Element parentElement, RepositoryData data) {
        // The file is written before the element is built, and its path comes back even when
        // writing failed, so the element can name a file that does not exist.
        String propertiesFileAbsolutePath = createPropertiesFile(data);

        // <authenticator type="special_user_ldap" description="the file that contains the parameters of the LDAP
        // authenticator."/>: the special user aware authenticator also lets the admin's own sessions in.
        Element ldapAuthenticator = document.createElement(AUTHENTICATOR_XML_TAG);
        // The special-user-aware type is written instead of a plain LDAP type; the comment above
        // gives the reason.
        ldapAuthenticator.setAttribute(TYPE_XML_TAG_ATTRIBUTE, LDAPSpecialUserAwareAuthenticatorFactory.AUTHENTICATOR_TYPE);
        ldapAuthenticator.setAttribute(DESCRIPTION_XML_TAG_ATTRIBUTE, propertiesFileAbsolutePath);
        parentElement.appendChild(ldapAuthenticator);
    }

    /**
     * Creates the .properties file to store the LDAP configuration.
     * 
     * @param data
     *            the data to store.
     * @return the absolute path to the .properties file.
     */
    private String createPropertiesFile(RepositoryData data) {
        // The repository name becomes a sub-folder of the configuration folder: with folder conf
        // and repository repo1 the file is conf/repo1/ldap.properties when the separator is '/'.
        String repositoryName = data.getRepositoryName();
        Map<String, Object> authenticatorData = data.getAuthenticationData();

        // Create config file with LDAP parameters
        String ldapConfigurationFileAbsolutePath = data.getConfigurationFolderPath() + File.separator
                + repositoryName + File.separator + LDAP_CONFIG_PROPERTIES_FILE;

        // The untyped authentication data are turned into string properties; this manager passes
        // true where the user manager and user profile variants pass false.
        Map<String, String> ldapProperties = LDAPUtil.addLDAPPropertiesToMap(authenticatorData, true);
        try {
            CommonUtil.createProperiesFileFromMap(ldapConfigurationFileAbsolutePath, ldapProperties);
        } catch (IOException e) {
            // An IOException is only logged and not rethrown, so manage carries on and still adds
            // the authenticator element.
            OM.LOG.error(String.format("The LDAP configuration properties file (%1$s) has not been created.", ldapConfigurationFileAbsolutePath), e);
        }

        return ldapConfigurationFileAbsolutePath;
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    public String validateData(Map<String, Object> data) {
        return LDAPUtil.validateLDAPAuthenticationData(data);
    }

    @Override
    public String validateNewUser(NewUser user, String repositoryName) {
        // Returned for every user, so validation of a new user never succeeds; %1$s is filled with
        // the repository name.
        return String.format(USERS_CANNOT_BE_CREATED, repositoryName);
    }

    @Override
    public boolean canHandleAuthenticationType(IRepository repository) {
        // Stays null when the repository has no session manager, and instanceof on null is false,
        // so such a repository is rejected.
        IAuthenticator authenticator = null;
        ISessionManager sessionManager = repository.getSessionManager();
        if (sessionManager != null) {
            authenticator = sessionManager.getAuthenticator();
        }

        InternalSecurityManager securityManager = org.eclipse.emf.cdo.server.internal.security.SecurityManager.get(repository);

        // Both conditions are needed: a repository with an LDAP authenticator but with a security
        // manager is not claimed here.
        if (authenticator instanceof LDAPAuthenticator && securityManager == null) {
            return true;
        }

        return false;
    }

}
