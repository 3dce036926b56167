// Stand-in for the host platform: runs SQL on the JDBC database of the setting db.url; by default an
// in-memory H2 database that creates the plug-in's tables from qing_schema.sql on the classpath.
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DB {
	private static final String DEFAULT_URL =
			"jdbc:h2:mem:qing;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:qing_schema.sql'";

	// Also for the host's part (the example, the tests), to fill the database.
	public static Connection getConnection() throws SQLException {
		return DriverManager.getConnection(System.getProperty("db.url", DEFAULT_URL));
	}

	public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
		try (Connection connection = getConnection();
				PreparedStatement statement = connection.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				statement.setObject(i + 1, params[i]);
			}
			try (ResultSet rs = statement.executeQuery()) {
				return handler.handle(rs);
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
