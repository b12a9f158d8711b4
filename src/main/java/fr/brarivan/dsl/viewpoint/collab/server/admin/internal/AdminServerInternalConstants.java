package fr.brarivan.dsl.viewpoint.collab.server.admin.internal;

/**
 * Advanced constant properties accepted by the admin server for specific edge
 * usage.
 * 
 */
public final class AdminServerInternalConstants {

	/**
	 * Property used to set the value true if the application have to create a
	 * Realm properties file from a static and defined repository security properties model.
	 */
	public static final String USE_REALM_FILE = "fr.brarivan.dsl.viewpoint.collab.server.admin.jetty.realm.file";

	/**
	 * Property used to set the value to true if the properties file containing
	 * security information for an hsql repository have to be reinitialized with
	 * JSON content during the server start.
	 */
	public static final String REINIT_REPOSITORY_DATA_PROPERTIES_FILE_FROM_JSON_ON_REPOSITORY_START = "fr.brarivan.dsl.viewpoint.collab.server.admin.repositories.dynamic.properties.files.reinit.on.start";

	/**
	 * This class is not meant to be instantiated; it only holds constants.
	 */
	private AdminServerInternalConstants() {
	}
}
