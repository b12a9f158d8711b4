package fr.brarivan.dsl.viewpoint.collab.server.admin.internal.security;

import fr.brarivan.dsl.viewpoint.collab.common.internal.security.SecureStorageAdminAuthenticationInfo;
import fr.brarivan.dsl.viewpoint.collab.common.internal.security.SecureStorageService;
import fr.brarivan.dsl.viewpoint.collab.common.internal.security.TokenManager;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.OM;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.eclipse.equinox.security.storage.StorageException;
import org.eclipse.jetty.security.AbstractLoginService;
import org.eclipse.jetty.security.RolePrincipal;
import org.eclipse.jetty.security.UserPrincipal;
import org.eclipse.jetty.security.UserStore;

/**
 * Jetty login service whose users are the admins read from secure storage. Each user is checked by
 * token and given the admin role.
 */
public class SecureStorageLoginService extends AbstractLoginService {

	private static final String SECRET_FILENAME = "secret.txt";

	private static final String ADMIN_ROLE = "admin";

	/** Static User credentials store, initialized using SecureStorage credentials; replaced only once filled */
	private volatile UserStore userStore;

	private int httpPort;

	private String configPath;

	private TokenManager tokenManager;

	/**
	 * Constructs a new SecureStorageLoginService with a default {@link TokenManager}.
	 * 
	 * @param configPath
	 *            The configuration path used to store the plain file containing the initial admin Token if this hub has no admin or user defined.
	 * @param httpPort
	 *            The port used for http-based requests.
	 */
	public SecureStorageLoginService(final String configPath, final int httpPort) {
		// The port is set after delegation, so the two-argument constructor leaves httpPort at 0.
		this(configPath, new TokenManager());
		this.httpPort = httpPort;
	}

	/**
	 * Constructs a new SecureStorageLoginService with a custom {@link TokenManager}.
	 * 
	 * @param configPath
	 *            The configuration path used to store the plain file containing the initial admin Token if this hub has no admin or user defined.
	 * @param tokenManager
	 *            The token encryption manager.
	 */
	public SecureStorageLoginService(final String configPath, TokenManager tokenManager) {
		this.configPath = Objects.requireNonNull(configPath);
		this.tokenManager = Objects.requireNonNull(tokenManager);
	}

	@Override
	public List<RolePrincipal> loadRoleInfo(UserPrincipal user) {
		// Relies on userStore having been filled by loadUserInfo. It is null before the first
		// lookup and after doStop.
		return userStore.getRolePrincipals(user.getName());
	}

	@Override
	public UserPrincipal loadUserInfo(String username) {
		// The store is rebuilt from secure storage on every lookup, so credential changes are
		// seen without a restart. Each lookup fills its own store, so concurrent lookups never see
		// one another's half-filled store. On StorageException the store stays empty and the
		// lookup returns null.
		UserStore store = new UserStore();
		try {
			SecureStorageService storageService = new SecureStorageService(null, tokenManager, httpPort);
			loadUserStore(storageService, store);
			storageService.close();
		} catch (StorageException e) {
			OM.LOG.error(e);
		}
		userStore = store;
		return store.getUserPrincipal(username);
	}

	@Override
	protected void doStart() throws Exception {
		super.doStart();
		SecureStorageService storageService = new SecureStorageService(null, tokenManager, httpPort);
		// An initial admin token is generated and written in clear only while the storage holds no
		// credentials yet.
		if (!storageService.isInitialized()) {
			Optional<char[]> optionalAdminToken = storageService.generateInitialAdminToken();
			optionalAdminToken.ifPresent(this::writeClearSecretToken);
		}
	}

	private void loadUserStore(SecureStorageService storageService, UserStore store) throws StorageException {
		final List<SecureStorageAdminAuthenticationInfo> credentialsFromSecureStorage = storageService.loadCredentialsFromSecureStorage();
		credentialsFromSecureStorage.forEach(authInfo -> {
			Collection<char[]> tokenValues = authInfo.getTokens().values();
			TokenCredential credential = new TokenCredential(tokenValues, tokenManager);
			// Every stored user gets the admin role, and any one of that user's tokens is
			// accepted.
			store.addUser(authInfo.getUserID(), credential, new String[] {ADMIN_ROLE});
		});
	}

	/**
	 * Writes the given token in clear in a secret file of the configuration folder, replacing any previous one.
	 * 
	 * If the configuration folder does not exist, an error is logged.
	 */
	private void writeClearSecretToken(char[] token) {
		File file = new File(configPath);
		if (file.exists() && file.isDirectory()) {
			Path path = Paths.get(file.getPath(), SECRET_FILENAME);
			try {
				// The old file is deleted first because Files.createFile fails if the path already
				// exists.
				Files.deleteIfExists(path);
				File secretFile = Files.createFile(path).toFile();
				try (FileOutputStream fileOutputStream = new FileOutputStream(secretFile)) {
					// String.getBytes uses the platform default charset.
					fileOutputStream.write(String.valueOf(token).getBytes());
				} catch (IOException e) {
					OM.LOG.error(e);
				}
			} catch (IOException e) {
				OM.LOG.error(e);
			}
		} else {
			OM.LOG.error(String.format("Impossible to create the %1$s file in the specified configuration file folder: %2$s", SECRET_FILENAME, this.configPath));
		}

	}

	@Override
	protected void doStop() throws Exception {
		// The next loadUserInfo rebuilds the store from secure storage.
		userStore = null;
		super.doStop();
	}
}
