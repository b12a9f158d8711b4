package fr.brarivan.dsl.viewpoint.collab.server.admin.internal.security;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * User manager utility class.
 */
public final class UserManagerUtil {

	private static final String DESCRIPTION_XML_TAG_ATTRIBUTE = "description";

	private static final String TYPE_XML_TAG_ATTRIBUTE = "type";

	private static final String USER_MANAGER_XML_TAG = "userManager";

	private UserManagerUtil() {
	}

	/**
	 * Create the user manager XML section.
	 * 
	 * @param document
	 *            the configuration document
	 * @param parent
	 *            the parent node
	 * @param usersManagerDefinitionFile
	 *            the path to the user manager definition file
	 */
	public static void createXmlContent(final Document document, final Element parent,
			final String usersManagerDefinitionFile) {
		// Produces an element of the form userManager type="collab_file" description="<definition
		// file path>" appended under parent.
		Element userManagerElement = document.createElement(USER_MANAGER_XML_TAG);
		userManagerElement.setAttribute(TYPE_XML_TAG_ATTRIBUTE, "collab_file");
		userManagerElement.setAttribute(DESCRIPTION_XML_TAG_ATTRIBUTE, usersManagerDefinitionFile);
		parent.appendChild(userManagerElement);
	}

}
