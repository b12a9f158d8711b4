/* Stand-in for org.eclipse.net4j.util.om.OMPlatform (Net4j): bundles, system properties and the configuration folder
   (system property net4j.config, else the folder of osgi.configuration.area). */
package org.eclipse.net4j.util.om;

import java.io.File;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OMPlatform {
	public static final OMPlatform INSTANCE = new OMPlatform();

	private final Map<String, OMBundle> bundles = new ConcurrentHashMap<>();

	protected OMPlatform() {
	}

	public OMBundle bundle(String bundleID, Class<?> accessor) {
		return bundles.computeIfAbsent(bundleID, OMBundle::new);
	}

	public String getProperty(String key) {
		return System.getProperty(key);
	}

	/** The configuration folder, or null if none is known. */
	public File getConfigFolder() {
		String folder = getProperty("net4j.config");
		if (folder != null) {
			return new File(folder);
		}
		String area = getProperty("osgi.configuration.area");
		if (area == null) {
			return null;
		}
		try {
			URL url = new URL(area);
			return "file".equals(url.getProtocol()) ? new File(url.getPath().replace("%20", " ")) : null;
		} catch (java.net.MalformedURLException e) {
			return new File(area);
		}
	}

	/** The named file of the configuration folder, or null if it does not exist. */
	public File getConfigFile(String name) {
		File folder = getConfigFolder();
		File file = folder == null ? null : new File(folder, name);
		return file != null && file.exists() ? file : null;
	}
}
