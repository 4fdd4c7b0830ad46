package stubs;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for SQL Server, which doesn't run here and whose protocol no served package speaks: a
 * JDBC driver for jdbc:sqlserver: URLs that, once the real mssql-jdbc driver has found no server,
 * opens an H2 database in MSSQLServer mode under ~/sqlserver-stub, named by the URL's database or
 * databaseName. H2 runs the T-SQL; the two forms it can't parse are rewritten: string-literal column
 * aliases (as 'Form Number') and "if object_id('T') is null Create Table T(...)".
 */
public class SqlServerStubDriver implements Driver {
	private static final Pattern DATABASE = Pattern.compile("(?i);database(?:Name)?=([^;]+)");
	private static final Pattern LITERAL_ALIAS = Pattern.compile("(?i)\\bas\\s+'([^']*)'");
	private static final Pattern CREATE_IF_MISSING = Pattern
			.compile("(?i)if\\s+object_id\\('([^']+)'\\)\\s+is\\s+null\\s+create\\s+table\\s+\\1\\b");

	static {
		try {
			DriverManager.registerDriver(new SqlServerStubDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && url.startsWith("jdbc:sqlserver:");
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		try {
			return new com.microsoft.sqlserver.jdbc.SQLServerDriver().connect(url, info);
		} catch (SQLException noServer) {
			Matcher database = DATABASE.matcher(url);
			if (!database.find()) {
				throw noServer;
			}
			Connection h2 = DriverManager.getConnection("jdbc:h2:" + System.getProperty("user.home") + "/sqlserver-stub/"
					+ database.group(1) + ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE");
			return wrap(Connection.class, h2);
		}
	}

	static String rewrite(String sql) {
		sql = CREATE_IF_MISSING.matcher(sql).replaceAll("Create Table if not exists $1");
		return LITERAL_ALIAS.matcher(sql).replaceAll("as \"$1\"");
	}

	/** Hands every call on, with the SQL of prepareStatement, execute*, and addBatch rewritten first. */
	@SuppressWarnings("unchecked")
	private static <T> T wrap(Class<T> type, T target) {
		InvocationHandler handler = (proxy, method, args) -> {
			if (args != null && args.length > 0 && args[0] instanceof String && (method.getName().startsWith("prepare")
					|| method.getName().startsWith("execute") || method.getName().equals("addBatch"))) {
				args[0] = rewrite((String) args[0]);
			}
			try {
				Object result = method.invoke(target, args);
				return method.getName().equals("createStatement") ? wrap(Statement.class, (Statement) result) : result;
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		};
		return (T) Proxy.newProxyInstance(SqlServerStubDriver.class.getClassLoader(), new Class<?>[] { type }, handler);
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
