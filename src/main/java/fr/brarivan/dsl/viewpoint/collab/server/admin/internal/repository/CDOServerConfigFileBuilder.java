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
    
    private RepositoryData repositoryData;
    private Document       document;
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
        // The document is kept in a field, so each builder should call create() only once; a
        // second call would append a second root element.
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
        final Comment generatedComment = document.createComment(
                "This file has been generated from the init.json located in the same folder.");
        final Comment modificationWarningComment = document.createComment(
                "It must not be modified without doing the same corresponding changes in its input.json seed.");
        // Both comments are created from this document but never attached to it; they are written
        // separately before the root.
        final Element cdoServer = document.createElement("cdoserver");
        document.appendChild(cdoServer);

        // Repository
        final Element repository = document.createElement("repository");
        repository.setAttribute("name", repositoryData.getRepositoryName());

        // Left empty rather than omitted.
        appendProperty(repository, "overrideUUID", "");
        appendProperty(repository, "supportingAudits", String.valueOf(Boolean.TRUE));
        appendProperty(repository, "supportingBranches", String.valueOf(Boolean.FALSE));
        appendProperty(repository, "supportingEcore", String.valueOf(Boolean.TRUE));
        appendProperty(repository, "qualifiedNames", String.valueOf(Boolean.TRUE));
        // Authentication elements go inside the repository before the store element, so they
        // precede it in the output.
        handleAuthentication(repository);

        // Store
        final Element store = document.createElement("store");
        store.setAttribute("type", "db");

        // Mapping strategy
        final Element mappingStrategy = document.createElement("mappingStrategy");
        // The horizontal auditing mapping matches supportingAudits=true and
        // supportingBranches=false set on the repository above.
        mappingStrategy.setAttribute("type", "horizontalAuditing");

        appendProperty(mappingStrategy, "qualifiedNames", String.valueOf(Boolean.TRUE));
        appendProperty(mappingStrategy, "toManyReferences", "ONE_TABLE_PER_REFERENCE");
        appendProperty(mappingStrategy, "toOneReferences", "LIKE_ATTRIBUTES");
        appendProperty(mappingStrategy, "forceZeroBasedIndex", String.valueOf(Boolean.TRUE));
        appendProperty(mappingStrategy, "withRanges", String.valueOf(Boolean.FALSE));

        store.appendChild(mappingStrategy);

        // The mapping strategy is appended first, so the elements added by the datasource manager
        // follow it inside the store.
        handleDatabase(store);

        repository.appendChild(store);
        cdoServer.appendChild(repository);

        final TransformerFactory transformerFactory = TransformerFactory.newInstance();
        // Empty strings deny access to external DTDs and stylesheets during transformation.
        transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, ""); //$NON-NLS-1$
        transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, ""); //$NON-NLS-1$
        transformerFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        final Transformer transformer = transformerFactory.newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        // Apache-specific output property; without it indentation uses the processor default, for
        // example four spaces here instead of zero.
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
        final DOMSource source = new DOMSource(document);
        final StreamResult result = new StreamResult(outputStream);
        // Write the XML declaration first, then the comments and the document without a declaration
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
        // Transforming an empty DOMSource emits only the XML declaration, so it comes before the
        // comments.
        transformer.transform(new DOMSource(), result);
        // Later fragments are appended to the same stream and must not repeat the declaration.
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        transformer.transform(new DOMSource(generatedComment), result);
        transformer.transform(new DOMSource(modificationWarningComment), result);
        transformer.transform(source, result);
    }

    
    private void handleDatabase(Element store) {
        // The manager is chosen from the datasource type, and the authentication type is used the
        // same way below; an unknown type is not handled here.
        final IRepositoryManager databaseRepositoryManager = RepositoryManagerService.getInstance().getRepositoryManager(repositoryData.getDatasourceType());
        databaseRepositoryManager.manage(document, store, repositoryData);
    }

    private void handleAuthentication(Element parent) {
        final IRepositoryManager databaseRepositoryManager = RepositoryManagerService.getInstance().getRepositoryManager(repositoryData.getAuthenticationType());
        databaseRepositoryManager.manage(document, parent, repositoryData);
        
    }

    private void appendProperty(Element parent, String nameAttributeValue, String valueAttributeValue) {
        final Element property = document.createElement("property");
        property.setAttribute("name", nameAttributeValue);
        property.setAttribute("value", valueAttributeValue);
        parent.appendChild(property);
    }
}
