package traces;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/** Database rows for the tests: SQL Server through its stand-in, or a SQLite file. */
final class Db {
	private Db() {
	}

	static String sqlServer(String database) {
		return "jdbc:sqlserver://localhost:1433;databaseName=" + database + ";user=sa;password=secret";
	}

	/** Runs each statement, or each statement of a script file named by a path ending in .sql. */
	static void run(String url, String... statements) throws Exception {
		try (Connection conn = DriverManager.getConnection(url); Statement stmt = conn.createStatement()) {
			for (String sql : statements) {
				String script = sql.endsWith(".sql") ? Files.readString(Paths.get(sql)).replaceAll("(?m)^--.*$", "") : sql;
				for (String one : script.split(";")) {
					if (!one.isBlank()) {
						stmt.execute(one);
					}
				}
			}
		}
	}

	static String value(String url, String query) throws SQLException {
		try (Connection conn = DriverManager.getConnection(url); ResultSet rs = conn.createStatement().executeQuery(query)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}
}
