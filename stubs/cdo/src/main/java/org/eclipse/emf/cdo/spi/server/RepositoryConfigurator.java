/* Stand-in for org.eclipse.emf.cdo.spi.server.RepositoryConfigurator (CDO): creates repositories from the "repository"
   elements of a configuration file: property children, userManager / authenticator (container products), store of
   type "db" with its dataSource (a javax.sql.DataSource class whose setters are the other attributes). */
package org.eclipse.emf.cdo.spi.server;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.cdo.server.CDOServerUtil;
import org.eclipse.emf.cdo.server.IRepository;
import org.eclipse.emf.cdo.server.internal.db.DBStore;
import org.eclipse.net4j.util.container.IManagedContainer;
import org.eclipse.net4j.util.lifecycle.LifecycleUtil;
import org.eclipse.net4j.util.security.IAuthenticator;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class RepositoryConfigurator {
	public static final String USER_MANAGERS_PRODUCT_GROUP = "org.eclipse.net4j.userManagers";

	public static final String AUTHENTICATORS_PRODUCT_GROUP = "org.eclipse.net4j.authenticators";

	private final IManagedContainer container;

	public RepositoryConfigurator(IManagedContainer container) {
		this.container = container;
	}

	public IManagedContainer getContainer() {
		return container;
	}

	/** Creates every repository of the file and adds it, activated, to the container. */
	public IRepository[] configure(File configFile) throws ParserConfigurationException, SAXException, IOException, CoreException {
		List<IRepository> repositories = new ArrayList<>();
		NodeList elements = getDocument(configFile).getElementsByTagName("repository");
		for (int i = 0; i < elements.getLength(); i++) {
			IRepository repository = getRepository((Element) elements.item(i));
			CDOServerUtil.addRepository(container, repository);
			repositories.add(repository);
		}
		return repositories.toArray(new IRepository[0]);
	}

	protected Document getDocument(File configFile) throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setExpandEntityReferences(false);
		return factory.newDocumentBuilder().parse(configFile);
	}

	/** A new (inactive) repository described by the element. */
	protected IRepository getRepository(Element repositoryConfig) throws CoreException {
		String name = repositoryConfig.getAttribute("name");
		try {
			Map<String, String> properties = new LinkedHashMap<>();
			for (Element property : children(repositoryConfig, "property")) {
				properties.put(property.getAttribute("name"), property.getAttribute("value"));
			}
			List<Element> stores = children(repositoryConfig, "store");
			if (stores.isEmpty()) {
				throw new IllegalArgumentException("No store configured");
			}
			IRepository repository = CDOServerUtil.createRepository(name, createStore(stores.get(0)), properties);
			for (Element userManager : children(repositoryConfig, "userManager")) {
				Object product = container.getElement(USER_MANAGERS_PRODUCT_GROUP, userManager.getAttribute("type"), userManager.getAttribute("description"));
				if (product instanceof IAuthenticator) {
					repository.getSessionManager().setAuthenticator((IAuthenticator) product);
				}
			}
			for (Element authenticator : children(repositoryConfig, "authenticator")) {
				// one authenticator per repository: it is not shared through the container
				Object product = container.getFactory(AUTHENTICATORS_PRODUCT_GROUP, authenticator.getAttribute("type"))
						.create(authenticator.getAttribute("description"));
				LifecycleUtil.activate(product);
				repository.getSessionManager().setAuthenticator((IAuthenticator) product);
			}
			return repository;
		} catch (RuntimeException e) {
			throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.emf.cdo.server",
					"The repository " + name + " could not be configured: " + e.getMessage(), e));
		}
	}

	protected Store createStore(Element storeConfig) {
		String type = storeConfig.getAttribute("type");
		// Only the db type is built in this stub, and any other type fails, whereas the CDO
		// configurator looks the type up among the registered store factories, so any contributed
		// store type can be configured.
		if (!DBStore.TYPE.equals(type)) {
			throw new IllegalArgumentException("Store type not supported: " + type);
		}
		List<Element> dataSources = children(storeConfig, "dataSource");
		if (dataSources.isEmpty()) {
			throw new IllegalArgumentException("No dataSource configured");
		}
		// Only the dataSource child is read here, and children such as mappingStrategy and
		// dbAdapter are ignored, whereas the CDO DB store factory builds its store from them.
		return new DBStore(createDataSource(dataSources.get(0)));
	}

	/** The dataSource element's class, each other attribute set through its setter (e.g. uRL with setURL). */
	protected DataSource createDataSource(Element dataSourceConfig) {
		try {
			Object dataSource = Class.forName(dataSourceConfig.getAttribute("class")).getConstructor().newInstance();
			NamedNodeMap attributes = dataSourceConfig.getAttributes();
			for (int i = 0; i < attributes.getLength(); i++) {
				Attr attribute = (Attr) attributes.item(i);
				if (!"class".equals(attribute.getName())) {
					setProperty(dataSource, attribute.getName(), attribute.getValue());
				}
			}
			return (DataSource) dataSource;
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("The data source could not be created: " + e, e);
		}
	}

	private static void setProperty(Object bean, String name, String value) throws ReflectiveOperationException {
		for (Method method : bean.getClass().getMethods()) {
			if (method.getName().equalsIgnoreCase("set" + name) && method.getParameterCount() == 1 && method.getParameterTypes()[0] == String.class) {
				method.invoke(bean, value);
				return;
			}
		}
		throw new NoSuchMethodException("No setter for " + name + " in " + bean.getClass().getName());
	}

	protected static List<Element> children(Element parent, String tagName) {
		List<Element> result = new ArrayList<>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node instanceof Element && tagName.equals(node.getNodeName())) {
				result.add((Element) node);
			}
		}
		return result;
	}
}
