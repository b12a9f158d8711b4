package fr.brarivan.dsl.viewpoint.collab.server.admin.internal.security.usermgmt;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Util class needed to write a {@link CollabFileUserManagerSpecialUserAwareManager} user manager parameters in an XML file.
 */
public final class UserManagerUtil {

	/**
	 * The type XML tag attribute.
	 */
	private static final String TYPE_XML_TAG_ATTRIBUTE = "type"; //$NON-NLS-1$

	/**
	 * The description XML tag attribute.
	 */
	private static final String DESCRIPTION_XML_TAG_ATTRIBUTE = "description"; //$NON-NLS-1$

	/**
	 * The user manager XML tag.
	 */
	private static final String USER_MANAGER_XML_TAG = "userManager"; //$NON-NLS-1$

	/**
	 * Hidden constructor.
	 */
	private UserManagerUtil() {
		// Hide me
	}

	/**
	 * Create the user manager xml content for an xml file.
	 * 
	 * @param document
	 *            the document.
	 * @param parentElement
	 *            the parent XML Element.
	 * @param userManagerPropertiesFilePath
	 *            the properties file path.
	 */
	public static void createXmlContent(final Document document, final Element parentElement, final String userManagerPropertiesFilePath) {
		// Appends a userManager element whose type selects
		// CollabFileUserManagerSpecialUserAwareManagerFactory and whose description is the given
		// properties file path. Each call adds one more element; nothing checks for an existing
		// one.
		Element element = document.createElement(USER_MANAGER_XML_TAG);
		element.setAttribute(TYPE_XML_TAG_ATTRIBUTE, CollabFileUserManagerSpecialUserAwareManagerFactory.TYPE);
		element.setAttribute(DESCRIPTION_XML_TAG_ATTRIBUTE, userManagerPropertiesFilePath);
		parentElement.appendChild(element);
	}

}
