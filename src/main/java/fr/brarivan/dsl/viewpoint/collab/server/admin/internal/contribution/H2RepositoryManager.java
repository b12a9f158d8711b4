package fr.brarivan.dsl.viewpoint.collab.server.admin.internal.contribution;

import fr.brarivan.dsl.viewpoint.collab.server.admin.api.AbstractRepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.AdminServerCommonConstants;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.repository.RepositoryData;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.user.NewUser;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.OM;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.repository.CDOServerConfigFileUtil;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.repository.IAdminServerConfigurationFileConstants;

import java.io.File;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.cdo.server.IRepository;
import org.h2.tools.Server;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The repository manager of the <code>h2</code> datasource type: each repository keeps its data in an H2 database
 * served by its own H2 TCP server, on the port of its datasource data, from the folder of the repository.
 */
public class H2RepositoryManager extends AbstractRepositoryManager {

	/**
	 * Key of the port in the datasource data, given either as a number or as text.
	 */
	private static final String PORT = "port"; //$NON-NLS-1$

	/** The H2 TCP servers of the started repositories, by repository name. */
	private static final Map<String, Server> SERVERS = new ConcurrentHashMap<>();

	/** The repositories prepared for an import: their H2 server outlives their stop, until they start again. */
	private static final Set<String> IMPORTING = ConcurrentHashMap.newKeySet();

	/**
	 * validateData compares this key with each repository's datasource type, so only h2
	 * repositories count in the port check.
	 */
	@Override
	public String getKey() {
		return IAdminServerConfigurationFileConstants.H2;
	}

	/**
	 * Writes the <code>dbAdapter</code> and <code>dataSource</code> elements of the store.
	 */
	@Override
	public void manage(Document document, Element store, RepositoryData data) {
		Element dbAdapter = document.createElement(IAdminServerConfigurationFileConstants.TAG.DB_ADAPTER);
		dbAdapter.setAttribute(IAdminServerConfigurationFileConstants.ATTRIBUTE.NAME, IAdminServerConfigurationFileConstants.H2);
		store.appendChild(dbAdapter);
		Element dataSource = document.createElement(IAdminServerConfigurationFileConstants.TAG.DATA_SOURCE);
		dataSource.setAttribute(IAdminServerConfigurationFileConstants.ATTRIBUTE.CLASS, "org.h2.jdbcx.JdbcDataSource"); //$NON-NLS-1$
		dataSource.setAttribute(IAdminServerConfigurationFileConstants.ATTRIBUTE.URL,
				"jdbc:h2:tcp://localhost:" + getPort(data.getDatasourceData()) + "/" + data.getRepositoryName()); //$NON-NLS-1$ //$NON-NLS-2$
		dataSource.setAttribute(IAdminServerConfigurationFileConstants.ATTRIBUTE.USER, "sa"); //$NON-NLS-1$
		store.appendChild(dataSource);
	}

	/**
	 * Starts the H2 TCP server of the repository, unless it still runs for an import.
	 */
	@Override
	public IStatus preStart(RepositoryData data) {
		IStatus status = super.preStart(data);
		// The import ends with this start: once unmarked, the next postStop stops the server
		// again. A server kept from the import is still in SERVERS and startServer reuses it.
		IMPORTING.remove(data.getRepositoryName());
		try {
			startServer(data);
		} catch (SQLException e) {
			status = new Status(IStatus.ERROR, OM.BUNDLE_ID,
					String.format("The H2 server of the repository %1$s could not be started.", data.getRepositoryName()), e);
		}
		return status;
	}

	private static void startServer(RepositoryData data) throws SQLException {
		if (!SERVERS.containsKey(data.getRepositoryName())) {
			// -ifNotExists lets a TCP client create the database on its first connection; the
			// files go under the repository's DATABASE_FOLDER.
			String baseDir = Paths.get(data.getConfigurationFolderPath(), data.getRepositoryName(), IAdminServerConfigurationFileConstants.DATABASE_FOLDER).toString();
			SERVERS.put(data.getRepositoryName(), Server.createTcpServer("-tcpPort", //$NON-NLS-1$
					String.valueOf(getPort(data.getDatasourceData())), "-baseDir", baseDir, "-ifNotExists").start()); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Stops the H2 TCP server of the repository, unless the repository is prepared for an import.
	 */
	@Override
	public IStatus postStop(RepositoryData data) {
		// While the repository is marked as importing, its server is neither removed nor stopped,
		// so the repository built for the import can still reach it.
		Server server = IMPORTING.contains(data.getRepositoryName()) ? null : SERVERS.remove(data.getRepositoryName());
		if (server != null) {
			server.stop();
		}
		return super.postStop(data);
	}

	/**
	 * Gives a new repository built from the configuration file of the repository, whose database stays served
	 * while the running repository stops for the import.
	 */
	@Override
	public Optional<IRepository> prepareRepositoryForImport(RepositoryData data) {
		try {
			startServer(data);
		} catch (SQLException e) {
			OM.LOG.error(e.getMessage(), e);
			return Optional.empty();
		}
		// Marked only once the server runs; a failed start returns empty and leaves no mark.
		IMPORTING.add(data.getRepositoryName());
		// Example: repository r1 reads r1/r1 plus XML_FILE_EXTENSION under the configuration
		// folder.
		File configFile = Paths.get(data.getConfigurationFolderPath(), data.getRepositoryName(),
				data.getRepositoryName() + CDOServerConfigFileUtil.XML_FILE_EXTENSION).toFile();
		return Optional.ofNullable(OM.Activator.getRepositoryConfigurator().createRepositoryFromConfigurationFile(configFile,
				data.getRepositoryName()));
	}

	@Override
	public String validateData(Map<String, Object> data) {
		Object port = data == null ? null : data.get(PORT);
		// Whitespace only counts as empty, as a missing port or null data does.
		if (port == null || String.valueOf(port).trim().isEmpty()) {
			return AdminServerCommonConstants.EMPTY_H2_SERVER_PORT_DIAGNOSTIC;
		}
		Integer portNumber = getPort(data);
		if (portNumber == null) {
			return AdminServerCommonConstants.INVALID_PORT_DIAGNOSTIC;
		}
		CDOServerConfigFileUtil configFileUtil = CDOServerConfigFileUtil.getInstance();
		// Text and numbers compare as integers, so "9199" and 9199 clash; repositories of other
		// datasource types are ignored.
		boolean used = configFileUtil.getRepositoriesName().stream().map(configFileUtil::getRepositoryData)
				.flatMap(repositoryData -> repositoryData.stream())
				.filter(repositoryData -> getKey().equals(repositoryData.getDatasourceType()))
				.anyMatch(repositoryData -> Objects.equals(portNumber, getPort(repositoryData.getDatasourceData())));
		return used ? AdminServerCommonConstants.ALREADY_USED_PORT_DIAGNOSTIC : AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC;
	}

	/**
	 * @return the port of the datasource data, a number or its text, or <code>null</code> if it is no integer
	 */
	private static Integer getPort(Map<String, Object> data) {
		Object port = data.get(PORT);
		// An integral number passes: 9193.0 gives 9193. 90.5, or a long out of int range, fails
		// this test and then fails parsing, giving null.
		if (port instanceof Number && ((Number) port).doubleValue() == ((Number) port).intValue()) {
			return ((Number) port).intValue();
		}
		try {
			return Integer.valueOf(String.valueOf(port).trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	@Override
	public String validateNewUser(NewUser user, String repositoryName) {
		// Always the invalid data diagnostic, whatever the user.
		return AdminServerCommonConstants.INVALID_DATA_DIAGNOSTIC;
	}
}
