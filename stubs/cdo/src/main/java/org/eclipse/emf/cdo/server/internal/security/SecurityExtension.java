/* Stand-in for org.eclipse.emf.cdo.server.internal.security.SecurityExtension (CDO): app extension creating the security
   manager of each started repository of the configuration file that has a securityManager element (type = factory type
   in product group org.eclipse.emf.cdo.server.security.managers, realmPath or description = the factory's description). */
package org.eclipse.emf.cdo.server.internal.security;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.emf.cdo.server.CDOServerUtil;
import org.eclipse.emf.cdo.server.IRepository;
import org.eclipse.emf.cdo.server.spi.security.InternalSecurityManager;
import org.eclipse.emf.cdo.server.spi.security.SecurityManagerFactory;
import org.eclipse.emf.cdo.spi.server.IAppExtension;
import org.eclipse.net4j.util.container.IManagedContainer;
import org.eclipse.net4j.util.container.IPluginContainer;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SecurityExtension implements IAppExtension {
	private final List<InternalSecurityManager> managers = new ArrayList<>();

	@Override
	public void start(File configFile) throws Exception {
		IManagedContainer container = IPluginContainer.INSTANCE;
		NodeList repositories = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(configFile).getElementsByTagName("repository");
		for (int i = 0; i < repositories.getLength(); i++) {
			Element repositoryConfig = (Element) repositories.item(i);
			NodeList children = repositoryConfig.getChildNodes();
			for (int j = 0; j < children.getLength(); j++) {
				Node child = children.item(j);
				if (child instanceof Element && "securityManager".equals(child.getNodeName())) {
					startSecurityManager(container, repositoryConfig.getAttribute("name"), (Element) child);
				}
			}
		}
	}

	private void startSecurityManager(IManagedContainer container, String repositoryName, Element config) {
		IRepository repository = null;
		for (Object element : container.getElements(CDOServerUtil.REPOSITORIES_PRODUCT_GROUP)) {
			if (element instanceof IRepository && ((IRepository) element).getName().equals(repositoryName) && ((IRepository) element).isActive()) {
				repository = (IRepository) element;
			}
		}
		if (repository == null) {
			throw new IllegalStateException("The repository " + repositoryName + " is not started");
		}
		if (SecurityManager.get(repository) != null) {
			return;
		}
		String description = config.hasAttribute("realmPath") ? config.getAttribute("realmPath") : config.getAttribute("description");
		InternalSecurityManager securityManager = (InternalSecurityManager) container
				.getFactory(SecurityManagerFactory.PRODUCT_GROUP, config.getAttribute("type")).create(description);
		securityManager.setRepository(repository);
		securityManager.activate();
		managers.add(securityManager);
	}

	@Override
	public void stop() throws Exception {
		for (InternalSecurityManager securityManager : managers) {
			securityManager.deactivate();
		}
		managers.clear();
	}
}
