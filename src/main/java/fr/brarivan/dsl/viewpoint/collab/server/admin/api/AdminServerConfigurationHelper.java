package fr.brarivan.dsl.viewpoint.collab.server.admin.api;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.net4j.util.om.OMPlatform;
import org.osgi.framework.Bundle;

/**
 * Gives the settings of the administration server: the <code>admin.server.*</code> properties (the entries of
 * the server's config.ini become system properties), each with a default value.
 */
public final class AdminServerConfigurationHelper {

	/**
	 * Every getter below prepends this to its short key, for example "jetty.http.port" becomes
	 * "admin.server.jetty.http.port". getKeys filters on it, but get() expects the full key.
	 */
	private static final String PREFIX = "admin.server."; //$NON-NLS-1$

	/**
	 * Created eagerly and holds no state. Every value is read from the system properties at call
	 * time, so a property changed after start is seen on the next call.
	 */
	private static final AdminServerConfigurationHelper INSTANCE = new AdminServerConfigurationHelper();

	private AdminServerConfigurationHelper() {
	}

	/**
	 * @return the single instance
	 */
	public static AdminServerConfigurationHelper getInstance() {
		return INSTANCE;
	}

	/**
	 * @return the keys of all the <code>admin.server.*</code> settings
	 */
	public List<String> getKeys() {
		// Only properties with String keys and values are listed. The order of the list is not
		// defined.
		return System.getProperties().stringPropertyNames().stream().filter(key -> key.startsWith(PREFIX))
				.collect(Collectors.toList());
	}

	/**
	 * @param key
	 *            the full key of a setting
	 * @return its value, or <code>null</code> if it is not set
	 */
	public Object get(String key) {
		// Unlike the typed getters, this adds no prefix, does no trimming and gives no default:
		// the key must already include "admin.server.".
		return System.getProperty(key);
	}

	/**
	 * A missing, empty or whitespace-only value counts as unset and yields the default, which is
	 * returned as given and may be null. Other values are trimmed, so " 9090 " gives "9090".
	 */
	private String getString(String key, String defaultValue) {
		String value = System.getProperty(PREFIX + key);
		return value == null || value.trim().isEmpty() ? defaultValue : value.trim();
	}

	private boolean getBoolean(String key, boolean defaultValue) {
		// Only "true", in any case, parses to true. Any other text, such as "yes" or "1", gives
		// false even when the default is true.
		return Boolean.parseBoolean(getString(key, String.valueOf(defaultValue)));
	}

	/**
	 * @return the configuration folder of the server, the default parent of the folders of the administration server
	 */
	public static String getConfigurationFolderPath() {
		// With no config folder this falls back to the relative path "configuration", which
		// resolves against the process working directory.
		File folder = OMPlatform.INSTANCE.getConfigFolder();
		return folder != null ? folder.getPath() : "configuration"; //$NON-NLS-1$
	}

	/**
	 * @return whether the administration server starts (<code>admin.server.start</code>, true)
	 */
	public boolean haveToStartAdminServer() {
		return getBoolean("start", true); //$NON-NLS-1$
	}

	/**
	 * @return whether its Jetty server starts (<code>admin.server.jetty.start</code>, true)
	 */
	public boolean haveToStartJetty() {
		return getBoolean("jetty.start", true); //$NON-NLS-1$
	}

	/**
	 * @return whether the REST servlets are registered (<code>admin.server.servlets.enabled</code>, true)
	 */
	public boolean isAdminFromServletsEnabled() {
		return getBoolean("servlets.enabled", true); //$NON-NLS-1$
	}

	/**
	 * @return whether the Net4j WebSocket transport is served on /net4j (<code>admin.server.net4j.websocket.enabled</code>, false)
	 */
	public boolean isNet4JWebsocketTransportEnabled() {
		return getBoolean("net4j.websocket.enabled", false); //$NON-NLS-1$
	}

	/**
	 * @return whether /doc and /openapi are served (<code>admin.server.doc.enabled</code>, true)
	 */
	public boolean isDocAndOpenApiServletsEnabled() {
		return getBoolean("doc.enabled", true); //$NON-NLS-1$
	}

	/**
	 * @return the folder holding the repositories folder (<code>admin.server.repositories.dir</code>, the configuration folder)
	 */
	public String getRepositoriesDirectoryPath() {
		// The default is computed on every call, even when the property is set.
		return getString("repositories.dir", getConfigurationFolderPath()); //$NON-NLS-1$
	}

	/**
	 * @return the folder holding the exports folder (<code>admin.server.exports.dir</code>, the configuration folder)
	 */
	public String getRepositoriesExportDirectoryPath() {
		return getString("exports.dir", getConfigurationFolderPath()); //$NON-NLS-1$
	}

	/**
	 * @return the folder holding the logs of the client calls (<code>admin.server.api.project.logs.dir</code>, the configuration folder)
	 */
	public String getLocalClientCallLogsDirectoryPath() {
		return getString("api.project.logs.dir", getConfigurationFolderPath()); //$NON-NLS-1$
	}

	/**
	 * @return the folder holding the doc folder (<code>admin.server.doc.dir</code>, empty for the documentation bundle)
	 */
	public String getDocDirectoryPath() {
		// An unset value comes back as an empty string, which getDirectoryPathFromProperties
		// treats as "use the bundle's own folder".
		return getString("doc.dir", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @return the folder holding the openapi folder (<code>admin.server.openapi.dir</code>, empty for the documentation bundle)
	 */
	public String getOpenApiDirectoryPath() {
		return getString("openapi.dir", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @return the default trust store of the LDAP connections (<code>admin.server.ldap.truststore.path</code>, none)
	 */
	public String getLDAPTrustStorePath() {
		// Returns null when unset, so callers must handle a missing trust store.
		return getString("ldap.truststore.path", null); //$NON-NLS-1$
	}

	/**
	 * @return whether Jetty listens to HTTP (<code>admin.server.jetty.http.enabled</code>, true)
	 */
	public boolean isHttpEnabled() {
		return getBoolean("jetty.http.enabled", true); //$NON-NLS-1$
	}

	/**
	 * @return the HTTP host (<code>admin.server.jetty.http.host</code>, localhost)
	 */
	public String getHttpHost() {
		return getString("jetty.http.host", "localhost"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @return the HTTP port (<code>admin.server.jetty.http.port</code>, 8080)
	 */
	public int getHttpPort() {
		// A value that is not an integer, such as "80a", throws NumberFormatException here. Any
		// int is accepted, including 0 or 70000.
		return Integer.parseInt(getString("jetty.http.port", "8080")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @return whether Jetty listens to HTTPS (<code>admin.server.jetty.https.enabled</code>, false)
	 */
	public boolean isHttpsEnabled() {
		return getBoolean("jetty.https.enabled", false); //$NON-NLS-1$
	}

	/**
	 * @return the HTTPS host (<code>admin.server.jetty.https.host</code>, localhost)
	 */
	public String getHttpsHost() {
		return getString("jetty.https.host", "localhost"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @return the HTTPS port (<code>admin.server.jetty.https.port</code>, 8443)
	 */
	public int getHttpsPort() {
		// Parsed like the HTTP port: non-numeric text throws NumberFormatException.
		return Integer.parseInt(getString("jetty.https.port", "8443")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @return the key store of HTTPS (<code>admin.server.jetty.ssl.keystore</code>, none)
	 */
	public String getKeystorePath() {
		// Unset gives an empty string rather than null, as does the pass phrase below.
		return getString("jetty.ssl.keystore", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @return the pass phrase of the key store (<code>admin.server.jetty.ssl.password</code>, none)
	 */
	public String getKeystorePassphrase() {
		return getString("jetty.ssl.password", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Gives the folder named by a setting or, when the setting is empty, the folder of the given bundle (extracted
	 * if the bundle is a jar).
	 * 
	 * @param directoryPath
	 *            the value of the setting
	 * @param bundle
	 *            the bundle whose folder is the default
	 * @return the path of the folder
	 * @throws URISyntaxException
	 *             if the bundle's location is no URI
	 * @throws IOException
	 *             if the bundle cannot be extracted
	 */
	public static String getDirectoryPathFromProperties(String directoryPath, Bundle bundle)
			throws URISyntaxException, IOException {
		// Both null and empty fall back to the bundle. The value is not trimmed here, so it should
		// already come from getString.
		if (directoryPath != null && !directoryPath.isEmpty()) {
			return directoryPath;
		}
		// toFileURL gives a file: URL, extracting the bundle's content when it is packed.
		// Paths.get then needs that URL as a file-scheme URI.
		return Paths.get(FileLocator.toFileURL(bundle.getEntry("/")).toURI()).toString(); //$NON-NLS-1$
	}
}
