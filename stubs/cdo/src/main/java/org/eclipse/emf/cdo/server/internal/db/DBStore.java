/* Stand-in for org.eclipse.emf.cdo.server.internal.db.DBStore (CDO DB store): keeps the repository in a JDBC database
   (table CDO_CONTENT: the last XMI snapshot; table CDO_COMMIT_INFOS: one row per commit). */
package org.eclipse.emf.cdo.server.internal.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.eclipse.emf.cdo.common.id.CDOIDUtil;
import org.eclipse.emf.cdo.server.db.IDBStore;
import org.eclipse.emf.cdo.server.db.IIDHandler;
import org.eclipse.emf.cdo.spi.server.Store;
import org.eclipse.net4j.db.DBException;

/**
 * This stub keeps the whole repository as one XMI snapshot row plus one row per commit, whereas
 * the CDO DB store maps the objects of each class to their own tables through a mapping strategy.
 */
public class DBStore extends Store implements IDBStore {
	public static final String TYPE = "db";

	private final DataSource dataSource;

	/** Open while the store is active; inactive stores (imports) use a connection per operation. */
	private Connection connection;

	public DBStore(DataSource dataSource) {
		super(TYPE);
		this.dataSource = dataSource;
	}

	@Override
	public IIDHandler getIDHandler() {
		return () -> CDOIDUtil.createLong(getLastObjectID());
	}

	private interface Work<T> {
		T run(Connection connection) throws SQLException;
	}

	@Override
	protected void doActivate() throws Exception {
		try {
			connection = dataSource.getConnection();
		} catch (SQLException e) {
			throw new DBException(e.getMessage(), e);
		}
		super.doActivate();
	}

	@Override
	protected void doDeactivate() throws Exception {
		super.doDeactivate();
		if (connection != null) {
			connection.close();
			connection = null;
		}
	}

	private synchronized <T> T execute(Work<T> work) {
		try {
			if (connection != null) {
				return run(connection, work);
			}
			try (Connection temporary = dataSource.getConnection()) {
				return run(temporary, work);
			}
		} catch (SQLException e) {
			throw new DBException(e.getMessage(), e);
		}
	}

	private static <T> T run(Connection connection, Work<T> work) throws SQLException {
		try (Statement statement = connection.createStatement()) {
			statement.execute("CREATE TABLE IF NOT EXISTS CDO_CONTENT (ID INT PRIMARY KEY, LAST_OBJECT_ID BIGINT, XMI CLOB)");
			statement.execute("CREATE TABLE IF NOT EXISTS CDO_COMMIT_INFOS (COMMIT_TIME BIGINT PRIMARY KEY, USER_ID VARCHAR(255), "
					+ "COMMENT CLOB, NEW_OBJECTS CLOB, CHANGED_OBJECTS CLOB, DETACHED_OBJECTS CLOB)");
		}
		return work.run(connection);
	}

	@Override
	protected void dropAllData() {
		execute(connection -> {
			try (Statement statement = connection.createStatement()) {
				statement.execute("DELETE FROM CDO_CONTENT");
				statement.execute("DELETE FROM CDO_COMMIT_INFOS");
			}
			return null;
		});
	}

	@Override
	protected Snapshot readSnapshot() {
		return execute(connection -> {
			try (Statement statement = connection.createStatement();
					ResultSet result = statement.executeQuery("SELECT LAST_OBJECT_ID, XMI FROM CDO_CONTENT WHERE ID = 1")) {
				return result.next() ? new Snapshot(result.getLong(1), result.getString(2)) : null;
			}
		});
	}

	@Override
	protected List<CommitData> readCommits() {
		return execute(connection -> {
			List<CommitData> commits = new ArrayList<>();
			try (Statement statement = connection.createStatement();
					ResultSet result = statement.executeQuery("SELECT COMMIT_TIME, USER_ID, COMMENT, NEW_OBJECTS, CHANGED_OBJECTS, "
							+ "DETACHED_OBJECTS FROM CDO_COMMIT_INFOS ORDER BY COMMIT_TIME")) {
				while (result.next()) {
					commits.add(new CommitData(result.getLong(1), result.getString(2), result.getString(3), ids(result.getString(4)),
							ids(result.getString(5)), ids(result.getString(6))));
				}
			}
			return commits;
		});
	}

	@Override
	protected void writeCommit(Snapshot snapshot, CommitData commit) {
		execute(connection -> {
			connection.setAutoCommit(false);
			try {
				if (commit != null) {
					try (PreparedStatement statement = connection.prepareStatement("INSERT INTO CDO_COMMIT_INFOS VALUES (?, ?, ?, ?, ?, ?)")) {
						statement.setLong(1, commit.time);
						statement.setString(2, commit.userID);
						statement.setString(3, commit.comment);
						statement.setString(4, text(commit.newIDs));
						statement.setString(5, text(commit.changedIDs));
						statement.setString(6, text(commit.detachedIDs));
						statement.executeUpdate();
					}
				}
				if (snapshot != null) {
					try (PreparedStatement statement = connection.prepareStatement("MERGE INTO CDO_CONTENT KEY (ID) VALUES (1, ?, ?)")) {
						statement.setLong(1, snapshot.lastObjectID);
						statement.setString(2, snapshot.xmi);
						statement.executeUpdate();
					}
				}
				connection.commit();
			} catch (SQLException e) {
				connection.rollback();
				throw e;
			} finally {
				connection.setAutoCommit(true);
			}
			return null;
		});
	}

	private static String text(long[] ids) {
		return Arrays.stream(ids).mapToObj(Long::toString).collect(Collectors.joining(" "));
	}

	private static long[] ids(String text) {
		return text == null || text.isBlank() ? new long[0] : Arrays.stream(text.trim().split(" ")).mapToLong(Long::parseLong).toArray();
	}
}
