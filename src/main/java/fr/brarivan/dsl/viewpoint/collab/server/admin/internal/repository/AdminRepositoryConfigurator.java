package fr.brarivan.dsl.viewpoint.collab.server.admin.internal.repository;

import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.OM;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.emf.cdo.server.IRepository;
import org.eclipse.net4j.util.container.IManagedContainer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The {@link AdminRepositoryConfigurator} allow to create {@link IRepository} instance according to a configuration file.
 */
public class AdminRepositoryConfigurator extends AbstractRepositoryConfigurator {

    /**
     * Constructor
     * 
     * @param container the container
     */
    public AdminRepositoryConfigurator(IManagedContainer container) {
        super(container);
    }

    /**
     * This method allows to get the repository names found into a configuration file
     * 
     * @param configFile the configuration file
     * 
     * @return List of the repository names found into the configuration file
     */
    public List<String> getRepositoryNamesFromConfigurationFile(File configFile) {
        // A null or missing file gives an empty, unmodifiable list instead of an error.
        if (configFile != null && configFile.exists()) {
            List<String> repositoryNames = new ArrayList<String>();
            try {
                final Document document = getDocument(configFile);
                final NodeList elements = document.getElementsByTagName(REPOSITORY_TAG_NAME);
                for (int i = 0; i < elements.getLength(); i++) {
                    final Element element = (Element)elements.item(i);
                    // An element without a name attribute contributes an empty string, so names
                    // may be empty or repeated.
                    repositoryNames.add(element.getAttribute(NAME_ATTRIBUTE));
                }
                // On a parse failure, the empty list is returned below.
                return repositoryNames;
            } catch (ParserConfigurationException | SAXException | IOException e) {
                OM.LOG.error(String.format("An error occurred during the parsing of the %1$s configuration file", configFile.getName()), e); //$NON-NLS-1$
            }
            return repositoryNames;
        }
        // The null guard keeps logging from failing when no file was given.
        OM.LOG.info(String.format("The configuration file %1$s has not been found.", configFile != null ? configFile.getName() : null)); //$NON-NLS-1$
        return Collections.emptyList();
    }
    
    /**
     * This method allows to create an {@link IRepository} according to a configuration file.
     * 
     * @param repositoryFile the repository configuration file
     * @param repositoryName the repository name as defined on the repository configuration
     *            file
     * 
     * @return the {@link IRepository} instance matching with the repository configuration or null
     *         if the repository could not be parsed
     */
    public IRepository createRepositoryFromConfigurationFile(File repositoryFile, String repositoryName) {
        IRepository repository = null;
        try {
            // A null file is not guarded here, unlike in getRepositoryNamesFromConfigurationFile.
            final Document document = getDocument(repositoryFile);
            final NodeList elements = document.getElementsByTagName(REPOSITORY_TAG_NAME);
            for (int i = 0; i < elements.getLength(); i++) {
                final Element element = (Element)elements.item(i);
                // Comparing from the attribute side means a null repositoryName simply matches
                // nothing.
                if (element.getAttribute(NAME_ATTRIBUTE).equals(repositoryName)) {
                    repository = getRepository(element);
                    // Only the first matching element is used; duplicates later in the file are
                    // skipped.
                    break;
                }
            }
        } catch (ParserConfigurationException | SAXException | IOException | CoreException e) {
            // Every failure is logged and turned into a null return, so callers must check for
            // null.
            OM.LOG.error(String.format("An error occurred during the parsing of the %1$s configuration file", repositoryFile.getName()), e); //$NON-NLS-1$
        }
        return repository;
    }
    
}
