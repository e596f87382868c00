/*
 * Stand-in for the Oracle JDBC driver, which cannot be had here: it serves jdbc:oracle:thin:@<rest>
 * URLs by handing on to the H2 database <rest> (jdbc:h2:<rest>) in Oracle mode, with the user as
 * its schema. Where H2 answers what the project's checks read differently from Oracle (column type
 * names, the name of the primary key index), it answers as Oracle does.
 */
package oracle.jdbc.driver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;

public class OracleDriver implements Driver {

	private static final String PREFIX = "jdbc:oracle:thin:@";

	static {
		try {
			DriverManager.registerDriver(new OracleDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public boolean acceptsURL(String url) {
		// Only jdbc:oracle:thin:@ URLs are accepted here, unlike the real driver, which also takes
		// other jdbc:oracle: forms.
		return url != null && url.startsWith(PREFIX);
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url))
			return null;
		String schema = info.getProperty("user", "").toUpperCase();
		String h2 = "jdbc:h2:" + url.substring(PREFIX.length()) + ";MODE=Oracle;INIT=CREATE SCHEMA IF NOT EXISTS \"" + schema
				+ "\"\\;SET SCHEMA \"" + schema + "\"";
		return wrap(Connection.class, DriverManager.getConnection(h2, info));
	}

	/** Wraps target so that the statements, result sets and metadata reached from it answer as Oracle's do. */
	@SuppressWarnings("unchecked")
	private static <T> T wrap(final Class<T> type, final Object target) {
		return (T) Proxy.newProxyInstance(OracleDriver.class.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
			public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
				Object ret;
				try {
					ret = m.invoke(target, args);
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
				if (type == ResultSetMetaData.class && m.getName().equals("getColumnTypeName"))
					return oracleType((String) ret, ((ResultSetMetaData) target).getScale((Integer) args[0]));
				if (type == ResultSet.class && m.getName().equals("getObject") && Integer.valueOf(6).equals(args[0]) && ret instanceof String
						&& ((String) ret).startsWith("PRIMARY_KEY") && isIndexInfo(target))
					return "PK_" + ((ResultSet) target).getString(3);
				for (Class<?> c : new Class<?>[] { Statement.class, ResultSet.class, ResultSetMetaData.class, DatabaseMetaData.class })
					if (m.getReturnType() == c && ret != null)
						return wrap(c, ret);
				return ret;
			}
		});
	}

	private static boolean isIndexInfo(Object rs) throws SQLException {
		ResultSetMetaData md = ((ResultSet) rs).getMetaData();
		return md.getColumnCount() >= 9 && "INDEX_NAME".equals(md.getColumnLabel(6));
	}

	private static String oracleType(String h2Type, int scale) {
		if (h2Type.equals("CHARACTER VARYING"))
			return "VARCHAR2";
		if (h2Type.equals("CHARACTER"))
			return "CHAR";
		if (h2Type.equals("NUMERIC") || h2Type.equals("DECIMAL") || h2Type.equals("INTEGER") || h2Type.equals("BIGINT"))
			return "NUMBER";
		if (h2Type.equals("TIMESTAMP") && scale == 0)
			return "DATE";
		return h2Type;
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		// Fixed in this stub; the real driver reports its own release.
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		// The real driver answers true.
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
