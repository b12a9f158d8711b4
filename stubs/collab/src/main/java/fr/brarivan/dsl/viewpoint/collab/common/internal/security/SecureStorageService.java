/* Stand-in for fr.brarivan.dsl.viewpoint.collab.common.internal.security.SecureStorageService: the REST admins
 * and their hashed tokens kept in Equinox secure storage, headless, one storage file per HTTP port. */
package fr.brarivan.dsl.viewpoint.collab.common.internal.security;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.crypto.spec.PBEKeySpec;

import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;
import org.eclipse.equinox.security.storage.provider.IProviderHints;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * Secure storage of the REST admins. The storage is opened without any prompt, with a fixed default password; its
 * file lies in the OSGi configuration area (or the working folder) and is named after the HTTP port.
 */
public class SecureStorageService {

	/** The id of the admin created on the first start. */
	public static final String INITIAL_ADMIN_ID = "admin";

	private static final String CONFIGURATION_AREA = "osgi.configuration.area";

	private static final String ADMINS_NODE = "fr.brarivan.dsl.viewpoint.collab.admin/admins";

	private static final String INITIAL_TOKEN_NAME = "initial";

	private static final char[] STORAGE_PASSWORD = "collab-admin-secure-storage".toCharArray();

	private final TokenManager tokenManager;

	private final ISecurePreferences admins;

	/**
	 * @param location
	 *            the storage file, or null for the default one of the given port
	 */
	public SecureStorageService(URL location, TokenManager tokenManager, int httpPort) throws StorageException {
		this.tokenManager = tokenManager;
		Map<Object, Object> options = new LinkedHashMap<>();
		options.put(IProviderHints.PROMPT_USER, Boolean.FALSE);
		options.put(IProviderHints.DEFAULT_PASSWORD, new PBEKeySpec(STORAGE_PASSWORD));
		try {
			ISecurePreferences root = SecurePreferencesFactory.open(location != null ? location : defaultLocation(httpPort), options);
			if (root == null) {
				throw new IOException("Secure storage could not be opened");
			}
			admins = root.node(ADMINS_NODE);
		} catch (IOException e) {
			throw new StorageException(StorageException.INTERNAL_ERROR, e);
		}
	}

	private static URL defaultLocation(int httpPort) throws IOException {
		Bundle bundle = FrameworkUtil.getBundle(SecureStorageService.class);
		BundleContext context = bundle != null ? bundle.getBundleContext() : null;
		String area = context != null ? context.getProperty(CONFIGURATION_AREA) : System.getProperty(CONFIGURATION_AREA);
		File folder = area != null ? new File(new URL(area).getPath()) : new File(System.getProperty("user.dir"));
		folder.mkdirs();
		return new File(folder, "admin_secure_storage_" + httpPort).toURI().toURL();
	}

	/** @return whether at least one admin is stored */
	public boolean isInitialized() {
		return admins.childrenNames().length > 0;
	}

	/**
	 * Creates the initial admin with a random token when no admin is stored yet; only the token's hash is stored.
	 *
	 * @return the clear token, empty if admins already exist
	 */
	public Optional<char[]> generateInitialAdminToken() throws StorageException {
		if (isInitialized()) {
			return Optional.empty();
		}
		byte[] random = new byte[32];
		new SecureRandom().nextBytes(random);
		char[] token = Base64.getUrlEncoder().withoutPadding().encodeToString(random).toCharArray();
		Optional<char[]> hash = tokenManager.encrypt(token);
		if (hash.isEmpty()) {
			return Optional.empty();
		}
		admins.node(INITIAL_ADMIN_ID).put(INITIAL_TOKEN_NAME, String.valueOf(hash.get()), true);
		flush();
		return Optional.of(token);
	}

	/** @return every stored admin with its hashed tokens */
	public List<SecureStorageAdminAuthenticationInfo> loadCredentialsFromSecureStorage() throws StorageException {
		List<SecureStorageAdminAuthenticationInfo> result = new ArrayList<>();
		for (String userID : admins.childrenNames()) {
			ISecurePreferences user = admins.node(userID);
			Map<String, char[]> tokens = new LinkedHashMap<>();
			for (String key : user.keys()) {
				String value = user.get(key, null);
				if (value != null) {
					tokens.put(key, value.toCharArray());
				}
			}
			result.add(new SecureStorageAdminAuthenticationInfo(userID, tokens));
		}
		return result;
	}

	/** Writes pending changes to the storage file. */
	public void close() throws StorageException {
		flush();
	}

	private void flush() throws StorageException {
		try {
			admins.flush();
		} catch (IOException e) {
			throw new StorageException(StorageException.INTERNAL_ERROR, e);
		}
	}
}
