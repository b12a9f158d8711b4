/*
 * Generates a CDO server configuration XML for one repository from a RepositoryData and writes it
 * to an output stream. The constructor prepares an empty DOM document. create then builds a
 * cdoServer root holding one repository element with fixed audit, branch, Ecore and naming
 * properties and a db store with a horizontalAuditing mapping strategy. It hands the
 * authentication and database elements to the IRepositoryManager found for the data's
 * authentication and datasource types. The document is then serialized with an XML declaration and
 * two header comments ahead of the root.
 */
package fr.brarivan.dsl.viewpoint.collab.server.admin.internal.repository;

import fr.brarivan.dsl.viewpoint.collab.server.admin.api.IRepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.repository.RepositoryData;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.extension.repositorymanager.RepositoryManagerService;

import java.io.OutputStream;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class allows to create cdo server config file from a {@link RepositoryData}
 *
 */
public class CDOServerConfigFileBuilder {
    
    /**
     * Source of the repository name and of the authentication and datasource types used to pick
     * the managers.
     */
    private RepositoryData repositoryData;
    /**
     * Shared by every helper so that all elements, including those added by managers, belong to
     * the same document.
     */
    private Document       document;
    /**
     * create writes to this stream but never closes it.
     */
    private OutputStream   outputStream;

    /**
     * Constructor
     * 
     * @param repositoryData out resources from where to feed data to configure the repository
     * @param outputStream the stream to where the data must be written
     * @throws ParserConfigurationException 
     */
    public CDOServerConfigFileBuilder(RepositoryData repositoryData, OutputStream outputStream) throws ParserConfigurationException {
        final DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        final DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
        this.document = documentBuilder.newDocument();
        this.repositoryData = repositoryData;
        this.outputStream = outputStream;
    }

    /**
     * Creates the CDO server config file.
     * 
     * @throws TransformerException
     */
    public void create() throws TransformerException {
        // Both comments stay outside the document tree and are written on their own before the
        // root, so they appear between the declaration and cdoServer.
        final Comment generatedComment = document.createComment(
                IAdminServerConfigurationFileConstants.GENERATED_COMMENT);
        final Comment modificationWarningComment = document.createComment(
                IAdminServerConfigurationFileConstants.MODIFICATION_WARNING_COMMENT);
        final Element cdoServer = document.createElement(IAdminServerConfigurationFileConstants.TAG.CDOSERVER);
        // The root is attached before its children are built, and later appendChild calls still
        // show up because the DOM is live. create is meant to run once per builder, since a
        // Document holds only one root element.
        document.appendChild(cdoServer);

        // Repository
        final Element repository = document.createElement(IAdminServerConfigurationFileConstants.TAG.REPOSITORY);
        repository.setAttribute(IAdminServerConfigurationFileConstants.ATTRIBUTE.NAME, repositoryData.getRepositoryName());

        appendProperty(repository, IAdminServerConfigurationFileConstants.ATTRIBUTE.OVERRIDE_UUID, "");
        // Audits are switched on and branches off, matching the horizontalAuditing mapping
        // strategy chosen below.
        appendProperty(repository, IAdminServerConfigurationFileConstants.ATTRIBUTE.SUPPORTING_AUDITS, String.valueOf(Boolean.TRUE));
        appendProperty(repository, IAdminServerConfigurationFileConstants.ATTRIBUTE.SUPPORTING_BRANCHES, String.valueOf(Boolean.FALSE));
        appendProperty(repository, IAdminServerConfigurationFileConstants.ATTRIBUTE.SUPPORTING_ECORE, String.valueOf(Boolean.TRUE));
        appendProperty(repository, IAdminServerConfigurationFileConstants.ATTRIBUTE.QUALIFIED_NAMES, String.valueOf(Boolean.TRUE));
        // Authentication elements go after the five properties, so they follow them inside
        // repository.
        handleAuthentication(repository);

        // Store
        final Element store = document.createElement(IAdminServerConfigurationFileConstants.TAG.STORE);
        store.setAttribute(IAdminServerConfigurationFileConstants.ATTRIBUTE.TYPE, "db");

        // Mapping strategy
        final Element mappingStrategy = document.createElement(IAdminServerConfigurationFileConstants.TAG.MAPPING_STRATEGY);
        mappingStrategy.setAttribute(IAdminServerConfigurationFileConstants.ATTRIBUTE.TYPE, "horizontalAuditing");

        appendProperty(mappingStrategy, IAdminServerConfigurationFileConstants.ATTRIBUTE.QUALIFIED_NAMES, String.valueOf(Boolean.TRUE));
        appendProperty(mappingStrategy, IAdminServerConfigurationFileConstants.ATTRIBUTE.TO_MANY_REFERENCES, "ONE_TABLE_PER_REFERENCE");
        appendProperty(mappingStrategy, IAdminServerConfigurationFileConstants.ATTRIBUTE.TO_ONE_REFERENCES, "LIKE_ATTRIBUTES");
        appendProperty(mappingStrategy, IAdminServerConfigurationFileConstants.ATTRIBUTE.FORCE_ZERO_BASED_INDEX, String.valueOf(Boolean.TRUE));
        appendProperty(mappingStrategy, IAdminServerConfigurationFileConstants.ATTRIBUTE.WITH_RANGES, String.valueOf(Boolean.FALSE));

        store.appendChild(mappingStrategy);

        // Database elements are added after mappingStrategy, so they follow it inside store.
        handleDatabase(store);

        repository.appendChild(store);
        // repository is attached last, once its store is complete.
        cdoServer.appendChild(repository);

        final TransformerFactory transformerFactory = TransformerFactory.newInstance();
        // An empty value allows no protocol, so the transformer fetches no external DTD or
        // stylesheet.
        transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, ""); //$NON-NLS-1$
        transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, ""); //$NON-NLS-1$
        transformerFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        final Transformer transformer = transformerFactory.newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        // Indent depth uses the Apache serializer's own output key, because INDENT alone does not
        // fix the number of spaces.
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
        final DOMSource source = new DOMSource(document);
        final StreamResult result = new StreamResult(outputStream);
        // Write the XML declaration first, then the comments and the document without a declaration
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
        transformer.transform(new DOMSource(), result);
        // Declaration output is switched off again so that the three later transforms into the
        // same stream do not each repeat it.
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        transformer.transform(new DOMSource(generatedComment), result);
        transformer.transform(new DOMSource(modificationWarningComment), result);
        transformer.transform(source, result);
    }

    
    private void handleDatabase(Element store) {
        // Looks up the manager for the datasource type and lets it write its elements into store
        // using this document.
        final IRepositoryManager databaseRepositoryManager = RepositoryManagerService.getInstance().getRepositoryManager(repositoryData.getDatasourceType());
        databaseRepositoryManager.manage(document, store, repositoryData);
    }

    private void handleAuthentication(Element parent) {
        // Same lookup, keyed by authentication type; its elements are written directly into
        // repository.
        final IRepositoryManager authenticationRepositoryManager = RepositoryManagerService.getInstance().getRepositoryManager(repositoryData.getAuthenticationType());
        authenticationRepositoryManager.manage(document, parent, repositoryData);
        
    }

    /**
     * Adds a property child with name and value attributes; the value is written exactly as given.
     */
    private void appendProperty(Element parent, String nameAttributeValue, String valueAttributeValue) {
        final Element property = document.createElement(IAdminServerConfigurationFileConstants.TAG.PROPERTY);
        property.setAttribute(IAdminServerConfigurationFileConstants.ATTRIBUTE.NAME, nameAttributeValue);
        property.setAttribute(IAdminServerConfigurationFileConstants.ATTRIBUTE.VALUE, valueAttributeValue);
        parent.appendChild(property);
    }
}
