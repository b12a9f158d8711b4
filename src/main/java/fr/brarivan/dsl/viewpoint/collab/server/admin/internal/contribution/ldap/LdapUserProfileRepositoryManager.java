/*
 * Sets up LDAP authentication for repositories whose security is handled by a user profile
 * manager. The protected overrides give the inherited UserProfileRepositoryManager behaviour its
 * LDAP properties and validation through LDAPUtil, and a password flag of false.
 * canHandleAuthenticationType recognizes a repository whose security manager is a
 * CollabUserProfileManager and whose session authenticator is a delegate wrapping an
 * LDAPAuthenticator.
 */
package fr.brarivan.dsl.viewpoint.collab.server.admin.internal.contribution.ldap;

import fr.brarivan.dsl.viewpoint.collab.server.admin.api.IRepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.LDAPUtil;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.contribution.UserProfileRepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.server.usermgmt.api.auth.IAuthenticatorDelegate;
import fr.brarivan.dsl.viewpoint.collab.server.usermgmt.internal.auth.ldap.LDAPAuthenticator;
import fr.brarivan.dsl.viewpoint.collab.user.profile.manager.CollabUserProfileManager;

import java.util.Map;

import org.eclipse.emf.cdo.server.IRepository;
import org.eclipse.emf.cdo.server.ISessionManager;
import org.eclipse.emf.cdo.server.spi.security.InternalSecurityManager;
import org.eclipse.net4j.util.security.IAuthenticator;

/**
 * Manager used to configure a repository to use LDAP authentication for CDO with a User Profile Manager.
 */
public class LdapUserProfileRepositoryManager extends UserProfileRepositoryManager implements IRepositoryManager {

    private static final String KEY = "LDAP_USERPROFILE";

    @Override
    protected Map<String, String> getAuthenticationDataProperties(Map<String, Object> authenticatorData) {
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

        // Unlike the plain LDAP and file user manager variants, a security manager is required
        // here, and it must be a CollabUserProfileManager.
        if (securityManager instanceof CollabUserProfileManager) {
            // A null authenticator, when the session manager is missing, fails this check as well.
            if (authenticator instanceof IAuthenticatorDelegate) {
                IAuthenticatorDelegate delegate = (IAuthenticatorDelegate) authenticator;
                // Only the wrapped authenticator is tested, so a delegate around any non-LDAP
                // authenticator is rejected.
                if (delegate.getAuthenticator() instanceof LDAPAuthenticator) {
                    return true;
                }
            }
        }

        return false;
    }

}
