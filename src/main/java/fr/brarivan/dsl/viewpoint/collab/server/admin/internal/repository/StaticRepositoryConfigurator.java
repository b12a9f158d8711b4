package fr.brarivan.dsl.viewpoint.collab.server.admin.internal.repository;

import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.OM;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.net4j.util.container.IManagedContainer;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
* A configurator for repositories, based on the {@link AbstractRepositoryConfigurator} implementation.
*
*/
public class StaticRepositoryConfigurator extends AbstractRepositoryConfigurator {

	/**
	 * Default Constructor.
	 * 
	 * @param container
	 *            - the {@link IManagedContainer} to use
	 */
	public StaticRepositoryConfigurator(IManagedContainer container) {
		// The configuration itself comes from AbstractRepositoryConfigurator.
		super(container);
	}

	/**
	 * Tells whether the repository element of the given name in a configuration file has a
	 * <code>securityManager</code> child.
	 * 
	 * @param repositoryName
	 *            the repository name
	 * @param configFile
	 *            the configuration file
	 * @return <code>true</code> if the repository has a security manager
	 */
	public boolean hasSecurityManagerChild(String repositoryName, File configFile) {
		try {
			NodeList repositories = getDocument(configFile).getElementsByTagName(REPOSITORY_TAG_NAME);
			for (int i = 0; i < repositories.getLength(); i++) {
				Element repository = (Element) repositories.item(i);
				if (repositoryName.equals(repository.getAttribute(NAME_ATTRIBUTE))) {
					return repository.getElementsByTagName("securityManager").getLength() > 0; //$NON-NLS-1$
				}
			}
		} catch (ParserConfigurationException | SAXException | IOException e) {
			OM.LOG.error(e.getMessage(), e);
		}
		return false;
	}
}
