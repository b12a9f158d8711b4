/*
 * Sets up LDAP authentication for repositories whose users are kept by a file user manager. The
 * protected overrides supply the LDAP-specific parts to the inherited
 * UserManagerAuthenticationRepositoryManager behaviour: properties built by LDAPUtil, validation
 * by LDAPUtil, and a password flag of false. canHandleAuthenticationType recognizes a repository
 * with no security manager whose session authenticator is a CollabFileUserManager wrapping an
 * LDAPAuthenticator.
 */
package fr.brarivan.dsl.viewpoint.collab.server.admin.internal.contribution.ldap;

import fr.brarivan.dsl.viewpoint.collab.server.admin.api.IRepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.LDAPUtil;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.contribution.UserManagerAuthenticationRepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.server.usermgmt.api.manager.CollabFileUserManager;
import fr.brarivan.dsl.viewpoint.collab.server.usermgmt.internal.auth.ldap.LDAPAuthenticator;

import java.util.Map;

import org.eclipse.emf.cdo.server.IRepository;
import org.eclipse.emf.cdo.server.ISessionManager;
import org.eclipse.emf.cdo.server.spi.security.InternalSecurityManager;
import org.eclipse.net4j.util.security.IAuthenticator;

/**
 * Manager used to configure a repository to use LDAP authentication for CollabFs with a Manager for users persistence.
 */
public class LdapUserManagerAutenticationRepositoryManager extends UserManagerAuthenticationRepositoryManager implements IRepositoryManager {

    /**
     * Value returned by getKey; it differs from the plain LDAP and user profile keys so that each
     * manager can be told apart.
     */
    private static final String KEY = "LDAP_FILE";

    /**
     * The name of the users properties file.
     */
    private static final String USERS_PROPERTIES_CONFIG_PROPERTIES_FILE = "users.properties";

    @Override
    protected Map<String, String> getAuthenticationDataProperties(Map<String, Object> authenticatorData) {
        // Passes false, unlike the plain LDAP manager, which passes true for the same conversion.
        return LDAPUtil.addLDAPPropertiesToMap(authenticatorData, false);
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    protected String validateAuthenticationData(Map<String, Object> data) {
        return LDAPUtil.validateLDAPAuthenticationData(data);
    }

    @Override
    protected boolean shouldStorePassword() {
        return false;
    }

    @Override
    public boolean canHandleAuthenticationType(IRepository repository) {
        IAuthenticator authenticator = null;
        ISessionManager sessionManager = repository.getSessionManager();
        if (sessionManager != null) {
            authenticator = sessionManager.getAuthenticator();
        }

        InternalSecurityManager securityManager = org.eclipse.emf.cdo.server.internal.security.SecurityManager.get(repository);

        // Three checks in order: no security manager, a CollabFileUserManager as authenticator,
        // and an LDAPAuthenticator inside it; a file user manager wrapping any other authenticator
        // is not handled.
        if (securityManager == null) {
            // A missing session manager leaves the authenticator null, which fails this instanceof
            // check.
            if (authenticator instanceof CollabFileUserManager) {
                CollabFileUserManager fileUserManager = (CollabFileUserManager) authenticator;
                if (fileUserManager.getAuthenticator() instanceof LDAPAuthenticator) {
                    return true;
                }
            }
        }

        return false;
    }

}
