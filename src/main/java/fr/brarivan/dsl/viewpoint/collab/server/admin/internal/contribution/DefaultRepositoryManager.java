/*
 * Supplies a repository manager whose operations leave the security configuration untouched and
 * answer every authentication-data or new-user check with the shared invalid-data diagnostic.
 */
package fr.brarivan.dsl.viewpoint.collab.server.admin.internal.contribution;

import fr.brarivan.dsl.viewpoint.collab.server.admin.api.AbstractRepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.AdminServerCommonConstants;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.IRepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.repository.RepositoryData;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.user.NewUser;

import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This contribution is the default repository manager.
 */
public class DefaultRepositoryManager extends AbstractRepositoryManager implements IRepositoryManager {

  /**
   * Adds nothing to the XML document or the security configuration node, whatever repository data
   * is passed.
   */
  @Override
  public void manage(Document xmlDoc, Element securityConfigurationNode, RepositoryData repositoryData) {
  }

  @Override
  public String getKey() {
    return "";
  }

  @Override
  public String validateData(Map<String, Object> authenticationData) {
    // The map is never read, so any authentication data, including an empty or null map, gets the
    // same diagnostic.
    return AdminServerCommonConstants.INVALID_DATA_DIAGNOSTIC;
  }
  
  @Override
  public String validateNewUser(NewUser newUser, String repositoryName) {
    // Neither the user nor the repository name is inspected.
    return AdminServerCommonConstants.INVALID_DATA_DIAGNOSTIC;
  }
}
