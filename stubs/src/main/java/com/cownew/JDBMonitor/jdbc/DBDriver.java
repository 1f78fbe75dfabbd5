/*
 * Stand-in for JDBMonitor (com.cownew.JDBMonitor): the monitoring JDBC driver. It takes URLs of the form
 * listenerconfig=<classpath resource>:url=<real JDBC URL>, reads the resource (jdbmonitor.xml: Listener with
 * class and arg, JdbcDrivers/JdbcDriver with class), connects through the real driver and hands every statement
 * run on the connection (SQL, parameters, begin and end time) to each listener.
 */
package com.cownew.JDBMonitor.jdbc;

import com.cownew.JDBMonitor.common.IDBListener;
import com.cownew.JDBMonitor.common.SQLInfo;

import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Logger;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class DBDriver implements Driver {

	private static final String PREFIX = "listenerconfig=";

	private static final String URL_SEP = ":url=";

	private static final org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger(DBDriver.class);

	/** 按配置资源缓存的监听器和真实驱动 */
	private static final Map<String, List<IDBListener>> listenerMap = new HashMap<String, List<IDBListener>>();

	private static final Map<String, List<Driver>> driverMap = new HashMap<String, List<Driver>>();

	static {
		try {
			DriverManager.registerDriver(new DBDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX) && url.indexOf(URL_SEP) > 0;
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		int i = url.indexOf(URL_SEP);
		String resource = url.substring(PREFIX.length(), i);
		String realUrl = url.substring(i + URL_SEP.length());
		loadConfig(resource);
		Connection con = null;
		for (Driver driver : driverMap.get(resource)) {
			if (driver.acceptsURL(realUrl)) {
				con = driver.connect(realUrl, info);
				if (con != null) {
					break;
				}
			}
		}
		if (con == null) {
			con = DriverManager.getConnection(realUrl, info);
		}
		return wrapConnection(con, listenerMap.get(resource));
	}

	private static synchronized void loadConfig(String resource) throws SQLException {
		if (listenerMap.containsKey(resource)) {
			return;
		}
		List<IDBListener> listeners = new ArrayList<IDBListener>();
		List<Driver> drivers = new ArrayList<Driver>();
		InputStream in = DBDriver.class.getResourceAsStream(resource);
		if (in == null) {
			throw new SQLException("JDBMonitor配置文件不存在: " + resource);
		}
		try {
			Document doc = new SAXBuilder().build(in);
			ClassLoader loader = DBDriver.class.getClassLoader();
			for (Object o : doc.getRootElement().getChildren("Listener")) {
				Element e = (Element) o;
				IDBListener listener = (IDBListener) Class.forName(e.getAttributeValue("class").trim(), true, loader).newInstance();
				listener.init(e.getAttributeValue("arg"));
				listeners.add(listener);
			}
			Element jdbcDrivers = doc.getRootElement().getChild("JdbcDrivers");
			if (jdbcDrivers != null) {
				for (Object o : jdbcDrivers.getChildren("JdbcDriver")) {
					Element e = (Element) o;
					drivers.add((Driver) Class.forName(e.getAttributeValue("class").trim(), true, loader).newInstance());
				}
			}
		} catch (Exception e) {
			throw new SQLException("JDBMonitor配置读取失败: " + resource + ", " + e, e);
		} finally {
			try {
				in.close();
			} catch (Exception e) {
				// 忽略
			}
		}
		listenerMap.put(resource, listeners);
		driverMap.put(resource, drivers);
	}

	private static Object call(Object target, Method m, Object[] args) throws Throwable {
		try {
			return m.invoke(target, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	static Connection wrapConnection(final Connection con, final List<IDBListener> listeners) {
		return (Connection) Proxy.newProxyInstance(DBDriver.class.getClassLoader(), new Class[] { Connection.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
						if (m.getName().equals("equals")) {
							return proxy == args[0];
						}
						Object result = call(con, m, args);
						if (result instanceof Statement) {
							String sql = args != null && args.length > 0 && args[0] instanceof String ? (String) args[0] : null;
							return Proxy.newProxyInstance(DBDriver.class.getClassLoader(), new Class[] { m.getReturnType() },
									new StatementHandler((Statement) result, sql, listeners, (Connection) proxy));
						}
						return result;
					}
				});
	}

	/** 记录语句每次execute*的起止时间并交给监听器 */
	static class StatementHandler implements InvocationHandler {

		private Statement target;

		private String sql;

		private List<IDBListener> listeners;

		private Connection connection;

		private Map<Integer, Object> parameters = new TreeMap<Integer, Object>();

		private List<String> batch = new ArrayList<String>();

		StatementHandler(Statement target, String sql, List<IDBListener> listeners, Connection connection) {
			this.target = target;
			this.sql = sql;
			this.listeners = listeners;
			this.connection = connection;
		}

		public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
			String name = m.getName();
			if (name.equals("equals")) {
				return proxy == args[0];
			}
			if (name.equals("getConnection")) {
				return connection;
			}
			if (target instanceof PreparedStatement && name.startsWith("set") && args != null && args.length >= 2
					&& args[0] instanceof Integer) {
				parameters.put((Integer) args[0], name.equals("setNull") ? null : args[1]);
			} else if (name.equals("clearParameters")) {
				parameters.clear();
			} else if (name.equals("addBatch") && args != null && args.length == 1) {
				batch.add((String) args[0]);
			} else if (name.equals("clearBatch")) {
				batch.clear();
			}
			if (!name.startsWith("execute")) {
				return call(target, m, args);
			}
			String runSql = sql;
			if (args != null && args.length > 0 && args[0] instanceof String) {
				runSql = (String) args[0];
			} else if (name.equals("executeBatch") && !batch.isEmpty()) {
				StringBuilder sb = new StringBuilder();
				for (String s : batch) {
					sb.append(s).append(";\n");
				}
				runSql = sb.toString();
				batch.clear();
			}
			Timestamp begin = new Timestamp(System.currentTimeMillis());
			try {
				return call(target, m, args);
			} finally {
				SQLInfo info = new SQLInfo(runSql, parameters, begin, new Timestamp(System.currentTimeMillis()));
				for (IDBListener listener : listeners) {
					try {
						listener.logSql(info);
					} catch (Exception e) {
						log.error("JDBMonitor监听器" + listener.getClass().getName() + "执行失败", e);
					}
				}
			}
		}
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
