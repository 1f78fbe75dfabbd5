/*
 * Handles first-time setup and login for the governor console, then writes the database,
 * Hibernate, JDBMonitor and portal settings chosen on the setup pages. loginConfigServlet checks
 * the submitted password against suncrs_config.properties: it either compares it with the stored
 * value or, during setup, stores it. It then calls login to install a fixed administrator
 * identity. dbConfigServlet either test-connects with the submitted driver settings or saves them.
 * Saving goes through saveSubsystem, the XML writers and saveLogoutURL. Every writer loads its
 * file, edits nodes found by XPath, and rewrites the whole file as raw UTF-8.
 */
package com.valbetor.governor.initconfig;

import com.valbetor.funcpub.util.SysConstants;
import com.valbetor.governor.actor.InitConfigActor;
import com.valbetor.governor.bean.DatabaseBean;
import com.valbetor.governor.util.DBType;
import com.valbetor.governor.util.FileHelper;
import com.valbetor.jraf.security.Authenticator;
import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.services.BimisUser;
import com.valbetor.jraf.util.Crypto;
import com.valbetor.jraf.util.FileUtil;
import com.valbetor.jraf.util.JDomUtil;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.PortalDES;
import com.valbetor.jraf.util.PropertyManager;
import com.valbetor.jraf.util.RandomGUID;
import com.valbetor.jraf.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;

public class LoginActor {
	/**
	 * Forward target after a successful login, used by both the password-match branch and the
	 * first-setup branch of loginConfigServlet.
	 */
	static String forwardUrl = "/jui/index_governor.jsp";
	static String firstLoginUrl = "/governor/firstlogin/dataSourceConfig.jsp";
	private static Log log = new Log(LoginActor.class);

	public static void loginConfigServlet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		String password = request.getParameter("password");
		String initname = request.getParameter("username");
		// The password is encoded before any comparison or storage, so the properties file only
		// ever holds the encoded form. If encoding throws, the stack trace is printed and the
		// plain value is used from here on.
		if (!StringUtil.isNullOrEmpty(password)) {
			try {
				password = Crypto.encodeMD5(password);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		request.setAttribute("usercode",initname);
		request.setAttribute("userpwd", password);
		if (initname != null) {
			request.setAttribute("initname", initname);
		}
		InputStream in = null;
		OutputStream out = null;
		Properties pro = new Properties();
		try {
			// Built by direct concatenation, so getHomePath must already end with a separator.
			// saveSubsystem adds File.separator itself.
			String path = FileUtil.getHomePath() + "suncrs_config.properties";
			in = new FileInputStream(path);
			pro.load(in);
			in.close();

			String isFirstLogin = pro.getProperty("isFirstLogin");
			String getPassword = pro.getProperty("password");
			// Setup counts as finished only when isFirstLogin is exactly "0" and a stored password
			// exists. Otherwise control falls to the setup branch, even if the stored password is
			// set.
			if (null != isFirstLogin && isFirstLogin.equals("0")
					&& !StringUtil.isNullOrEmpty(getPassword)) {
				//app密码和配置密码一致 = true
				if (getPassword.equals(password)) {
					// login runs before the forward, so the authenticator is installed by the time
					// the target page renders.
					login(initname, password);
					HttpSession session = request.getSession();
					session.setAttribute("usercode", initname);
					request.getRequestDispatcher(forwardUrl).forward(request,
							response);
				} else {
					request.setAttribute("msg", "密码错误");
					request.getRequestDispatcher("/governor/initlogin/config.jsp")
							.forward(request, response);
				}
			} else {
				// Reached during setup when a password was submitted. The encoded password and
				// user name are saved, and isFirstLogin is left as it is, because saveSubsystem
				// sets it to "0" after the database is saved.
				if (password != null) {
					pro.setProperty("password", password);
					pro.setProperty("initname", initname);
					out = new FileOutputStream(path);
					pro.store(out, "update idFirstLogin,add password,add initname");
					out.close();
					DatabaseBean bean = InitConfigActor.ReaderXml();
					request.setAttribute("database", bean);
					request.getSession().setAttribute("usercode",initname);
					// A new token is stored in the session on every setup login.
					request.getSession().setAttribute("csrftoken", generateToken());
					login(initname, password);
					request.getRequestDispatcher(forwardUrl).forward(request,
							response);
				} else {
					// With no password submitted, the config page is shown again; initPassword
					// tells it that no password has been stored yet.
					if (StringUtil.isNullOrEmpty(getPassword)) {
						request.setAttribute("initPassword", "true");
					}
					request.getRequestDispatcher("/governor/initlogin/config.jsp")
							.forward(request, response);
				}
			}
		} catch (Exception e) {
			log.logError(e.getMessage());
			// Any failure while reading or writing the properties file or forwarding reaches the
			// container wrapped as a ServletException, after its message is logged.
			throw new ServletException(e);
		}
	}

	/**
	 * Builds an in-memory user from the given code and password and hands it to
	 * Authenticator.setAuthenticator. Failures are logged only, so callers continue as if login
	 * succeeded.
	 */
	public static void login(String usercode,String userpwd){
		try {
			BimisUser bu = new BimisUser();
			bu.setDeptMent(0);
			bu.setDisable("0");
			bu.setMenuType("1");
			bu.setPagesize(10);
			bu.setPlainPassword(userpwd);
			bu.setTelephone("10000000000");
			bu.setUserCode(usercode);
			// Apart from the code and password, every field is a constant, so each caller gets the
			// same administrator profile.
			bu.setUserID(99999);
			bu.setUserName("超级管理员");
			bu.setCorpcode(SysConstants.DEFAULT_CORPCORD);
			UserAuthenticator ua = new UserAuthenticator(bu, userpwd);
			Authenticator.setAuthenticator(ua);
		} catch (Exception e) {
			log.logError(e.getMessage());
		}
	}

	private static String generateToken() {
		// Takes the MD5-based value of a fresh RandomGUID; the constructor flag true is passed on
		// as is.
		return new RandomGUID(true).valueAfterMD5;
	}

	/**
	 * 读取proxool-config.xml的配置，返回一个DatabaseBean对象。
	 * @return
	 */
	public static DatabaseBean ReaderXml() {
		String path = FileUtil.getHomePath() + "proxool-config.xml";
		Document document = JDomUtil.getDocument(new File(path));
		JDomUtil jdomUtil = new JDomUtil(document);
		DatabaseBean bean = new DatabaseBean();
		try {
			String url = jdomUtil
					.getSingleNodeString("/proxool-config/proxool/driver-url");
			// The user name is read by position, as the second property element. writerDBConfXML
			// finds it by the name "user" instead, so the two agree only while user stays second.
			String userName = jdomUtil
					.getSingleNodeString("/proxool-config/proxool/driver-properties/property[2]/@value");
			String maxConn = jdomUtil
					.getSingleNodeString("/proxool-config/proxool/maximum-connection-count");
			// Example: "jdbc:oracle:thin:@host:1521:orcl" splits into six parts; strs[1] is
			// "oracle", the last part "orcl" becomes dbName, and strs[3] "@host" becomes the
			// server address.
			String[] strs = url.split(":");
			// oracle
			if (strs[1].equalsIgnoreCase("oracle")) {
				String dbName = strs[strs.length - 1];
				String str = strs[strs.length - 3];
				String serverAddr = null;
				// substring(1) drops the first character whenever "@" appears anywhere in the
				// part, so "@host" gives "host".
				if (str.indexOf("@") > -1) {
					serverAddr = str.substring(1);
				} else {
					serverAddr = str;
				}
				bean.setDbName(dbName);
				bean.setMaxConn(maxConn);
				bean.setDbType(strs[1]);
				bean.setUserName(userName);
				bean.setServerAddr(serverAddr);
			}
			// db2
			if (strs[1].equalsIgnoreCase("db2")) {
				String serverAddr = url.substring(url.indexOf("//") + 2,
						url.lastIndexOf("/"));
				String dbName = url.substring(url.lastIndexOf("/") + 1,
						url.lastIndexOf(":"));
				bean.setDbName(dbName);
				bean.setMaxConn(maxConn);
				bean.setDbType(strs[1]);
				bean.setUserName(userName);
				bean.setServerAddr(serverAddr);
			}
		} catch (Exception e) {
			// Exceptions are logged only, so the caller may get an empty or partly filled bean.
			log.logError(e.getMessage());
		}
		return bean;
	}

	/**
	 * 数据库配置：保存或测试连接
	 * 
	 * @param request
	 * @param response
	 * @param flag
	 * @throws ServletException
	 * @throws IOException
	 */
	public static void dbConfigServlet(HttpServletRequest request,
			HttpServletResponse response, String flag)
			throws ServletException, IOException {

		// 获取：数据库选择，数据库驱动类型，数据库地址，数据库用户名，数据库密码，URL，测试SQL。（proxool）
		String dbType = request.getParameter("dbType");
		String dbDriver = request.getParameter("dbDriver");
		String address = request.getParameter("serverAddr");
		String username = request.getParameter("userName");
		String password = request.getParameter("password");
		String url = request.getParameter("driverURL");
		String testSQL = request.getParameter("testSQL");

		String  isJDBmonitor = request.getParameter("isJDBmonitor");
		String  testBeforeUse = request.getParameter("testBeforeUse");
		String  testAfterUse = request.getParameter("testAfterUse");
		String  verbose = request.getParameter("verbose");
		String  trace = request.getParameter("trace");
		String  sleepTime = request.getParameter("sleepTime");
		String  maxConnLifetime = request.getParameter("maxConnLifetime");
		String  maxconn = request.getParameter("maxConn");
		String  minConn = request.getParameter("minConn");
		String  buildThrottle = request.getParameter("buildThrottle");
		String  startedThreshold = request.getParameter("startedThreshold");
		String  maxActiveTime = request.getParameter("maxActiveTime");
		String  prototypeCount = request.getParameter("prototypeCount");

		// 根据数据库类型，配置相应的hibernate方言（valbetor.hibernate.cfg.xml）
		String dialect = null;
		// An unknown dbType name makes valueOf throw IllegalArgumentException out of the method,
		// before anything is written or tested.
		DBType type = DBType.valueOf(dbType.toUpperCase());
		// A server address starting with "JNDI:" replaces the submitted URL entirely, for both
		// test and save.
		if (address.startsWith("JNDI:")) {
			url = address;
		}
		switch (type) {
		case ORACLE_OCI:
		case ORACLE:
			if (type == DBType.ORACLE_OCI)
				dialect = "org.hibernate.dialect.Oracle9Dialect";
			else
				dialect = "org.hibernate.dialect.OracleDialect";
			break;
		case MYSQL:
			dialect = "org.hibernate.dialect.MySQLDialect";
			break;
		case DB2:
		case DB2_V9:
			dialect = "org.hibernate.dialect.DB2Dialect";
			break;
		case MSSQL:
			dialect = "org.hibernate.dialect.SQLServerDialect";
			break;
		case HSQL:
			dialect = "org.hibernate.dialect.HSQLDialect";
			break;
		// ACCESS is given the MySQL dialect.
		case ACCESS:
			dialect = "org.hibernate.dialect.MySQLDialect";
			break;
		case INFORMIX:
			dialect = "org.hibernate.dialect.InformixDialect";
			break;
		case SYBASE:
			dialect = "org.hibernate.dialect.SybaseDialect";
			break;
		// Types without a case leave dialect null, and that null is what writerHibernateXML
		// receives.
		default:
			break;
		}

		// endsWith, not equals, so any flag ending in "save" saves. Only the exact flag "test"
		// tests; any other flag writes no response.
		if (flag.endsWith("save")) {// 保存数据库并写入proxool-config.xml文件中(返回2)

			// 在suncrs_config.properties中记录非首次登陆标识、dbType和schema
			saveSubsystem(dbType, username);

			// 数据库配置文件,写入数据库配置
			String path = FileUtil.getHomePath() + "proxool-config.xml";
			// Stays true when monitoring is off, so it cannot make the save report failure.
			boolean jdbConf = true; // 默认数据库监控文件是写入或没执行写入,设为true;
			if("true".equals(isJDBmonitor)){
				// String.replace changes every "valbetor" in the home path, not just the last
				// directory name.
				String jdbmonitorPath = FileUtil.getHomePath().replace("valbetor", "classes")+"jdbmonitor.xml";
				// The monitor config receives this prefixed URL, and writerJDBmonitorConfXML
				// strips it back to the "jdbc:" part. Proxool's driver-url keeps the prefixed
				// form.
				url = "listenerconfig=/jdbmonitor.xml:url="+url;
				jdbConf = writerJDBmonitorConfXML(jdbmonitorPath,dbDriver,url,username,password);
				// Swapped only after the monitor file has been written, so that file records the
				// real driver class while Proxool loads the monitor driver.
				dbDriver = "com.cownew.JDBMonitor.jdbc.DBDriver";
			}
			boolean dbConf = writerDBConfXML(path, dbDriver, url, username, password,
					testSQL, testBeforeUse, testAfterUse, verbose, trace, sleepTime,
					maxConnLifetime, maxconn, minConn, buildThrottle, startedThreshold,
					maxActiveTime, prototypeCount);

			// hibernate配置文件，写入方言
			String hibernatepath = FileUtil.getHomePath()
					+ "valbetor.hibernate.cfg.xml";
			boolean hibernateConf = writerHibernateXML(hibernatepath, dialect);

			response.setContentType("text/html;charset=UTF-8");
			PrintWriter out = response.getWriter();
			// Replies "2" only when all three file writes succeed, otherwise "3". saveSubsystem
			// does not affect the result because it only logs its failures.
			if (dbConf && hibernateConf && jdbConf) {
				out.println("2");
			} else {
				out.println("3");
			}
			// Runs after the response body is written. Its result is not reported.
			String requestUrl = request.getRequestURL().toString();
			// Portal退出Url
			saveLogoutURL(requestUrl);
		} else if (flag.equals("test")) {// 测试数据库连接(返回0，1)
			response.setContentType("text/html;charset=UTF-8");
			PrintWriter out = response.getWriter();
			try {
				// Replies "0" when a connection opens and closes, and "1" on any failure,
				// including a driver class that cannot be loaded.
				Class.forName(dbDriver);
				Connection conn = DriverManager.getConnection(url, username,
						password);
				conn.close();
				out.println("0");
			} catch (Exception e) {
				log.logError(e.getMessage());
				out.println("1");
			}
		}
	}

	/**
	 * 读取config.xml文件，添加logo和systemName.
	 * @param configPath
	 * @param encoding
	 * @param systemName
	 * @param banklogo
	 * @return
	 */
	public static boolean writerConfigXML(String configPath, String encoding,
			String systemName, String banklogo) {
		// Each key is an XPath and each value is the text to write there. FileHelper.writerXML
		// does the actual update.
		Map<String, String> valueMaps = new HashMap<String, String>();
		valueMaps.put("/config/bimisconfig/appname", systemName);
		valueMaps.put("/config/bimisconfig/jsp/@encoding", encoding);
		// The logo path is written only when banklogo is non-empty. Otherwise the existing bankpic
		// value is left as it is.
		if (!StringUtil.isObjNullOrEmpty(banklogo))
			valueMaps.put("/config/bimisconfig/bankpic", banklogo);
		return FileHelper.writerXML(configPath, valueMaps);
	}

	private static void saveLogoutURL(String logoutURL) {
		String path = FileUtil.getHomePath() + "config.xml";
		Document document = JDomUtil.getDocument(new File(path));
		try {
			logoutURL = logoutURL.substring(0, logoutURL.lastIndexOf("/"))
					+ "/login.jsp";
			Element element = (Element) XPath.selectSingleNode(document,
					"/config/portal");
			// Failures, such as a missing /config/portal element, are caught below and only
			// logged.
			element.setAttribute("loginurl", logoutURL);
			Format format = Format.getRawFormat();
			format.setEncoding("UTF-8");
			XMLOutputter output = new XMLOutputter(format);
			OutputStream out = new FileOutputStream(path);
			try {
				output.output(document, out);
			} finally {
				out.close();
			}

		} catch (Exception e) {
			log.logError(e.getMessage());
		}
	}

	/**
	 * 把数据库配置到suncrs_config.properties中（isFirstLogin,dbType,schema）
	 * @param dbType，String
	 * @param schema,String
	 * 
	 */
	public static void saveSubsystem(String dbType, String schema) {
		// Unlike loginConfigServlet, a separator is added between the home path and the file name.
		String path = FileUtil.getHomePath() + File.separator
				+ "suncrs_config.properties";
		try {
			BufferedInputStream in = new BufferedInputStream(new FileInputStream(
					path));
			Properties pro = new Properties();
			pro.load(in);
			in.close();
			// The file is truncated only after it has been fully loaded and the input closed.
			// Opening it first would empty it before load.
			OutputStream out = new FileOutputStream(path);
			pro.setProperty("isFirstLogin", "0");
			pro.setProperty("dbType", dbType);
			pro.setProperty("schema", schema);
			pro.store(out, "save dbTypa and schema");
			// The same three values are also set through PropertyManager.getInstance(path),
			// alongside the file write.
			PropertyManager pm = PropertyManager.getInstance(path);
			pm.setProperty("isFirstLogin", "0");
			pm.setProperty("dbType", dbType);
			pm.setProperty("schema", schema);
			out.close();

		} catch (Exception e) {
			log.logError(e.getMessage());
		}
	}

	/**
	 * proxool.xml配置
	 * 
	 * @param path
	 * @param dbDriver
	 * @param url
	 * @param username
	 * @param password
	 * @param testSQL
	 * @return
	 */
	public static boolean writerDBConfXML(String path, String dbDriver,
			String url, String username, String password, String testSQL,String testBeforeUse,
			String testAfterUse,String verbose,String trace,String sleepTime, String maxConnLifetime,
			String maxconn, String minConn, String buildThrottle,String startedThreshold,
			String maxActiveTime,String prototypeCount) {

		Document document = JDomUtil.getDocument(new File(path));
		JDomUtil jdomUtil = new JDomUtil(document);
		try {
			// Each setText targets one Proxool element; all the pool settings come unchanged from
			// the request strings.
			jdomUtil.setText("/proxool-config/proxool/driver-url", url);
			jdomUtil.setText("/proxool-config/proxool/driver-class", dbDriver);
			jdomUtil.setText("/proxool-config/proxool/house-keeping-sleep-time", sleepTime);
			jdomUtil.setText("/proxool-config/proxool/house-keeping-test-sql", testSQL);
			jdomUtil.setText("/proxool-config/proxool/test-before-use", testBeforeUse);
			jdomUtil.setText("/proxool-config/proxool/test-after-use", testAfterUse);
			jdomUtil.setText("/proxool-config/proxool/maximum-connection-count", maxconn);
			jdomUtil.setText("/proxool-config/proxool/minimum-connection-count", minConn);
			jdomUtil.setText("/proxool-config/proxool/maximum-connection-lifetime", maxConnLifetime);
			jdomUtil.setText("/proxool-config/proxool/simultaneous-build-throttle", buildThrottle);
			jdomUtil.setText("/proxool-config/proxool/recently-started-threshold", startedThreshold);
			jdomUtil.setText("/proxool-config/proxool/maximum-active-time", maxActiveTime);
			jdomUtil.setText("/proxool-config/proxool/verbose", verbose);
			jdomUtil.setText("/proxool-config/proxool/trace", trace);
			jdomUtil.setText("/proxool-config/proxool/prototype-count", prototypeCount);

			Element driverProperties = (Element) XPath.selectSingleNode(document,
					"/proxool-config/proxool/driver-properties");
			List properties = driverProperties.getChildren();

			// Every driver property must carry a name attribute, or getAttributeValue returns null
			// and the equals call throws. That aborts the write and returns false.
			for (int i = 0; i < properties.size(); i++) {
				Element property = (Element) properties.get(i);
				if (property.getAttributeValue("name").equals("user"))
					property.setAttribute("value", username);
				// Any property whose name ends in "password" gets the PortalDES-encoded password,
				// not the plain one.
				if (property.getAttributeValue("name").endsWith("password"))
					property.setAttribute("value", PortalDES
							.encodeStr(password));
			}
			Format format = Format.getRawFormat();
			format.setEncoding("UTF-8");
			XMLOutputter output = new XMLOutputter(format);
			OutputStream out = new FileOutputStream(path);
			try {
				output.output(document, out);
			} finally {
				out.close();
			}
			return true;
		} catch (Exception e) {
			log.logError(e.getMessage());
			return false;
		}
	}

	/**
	 * Hibernate配置
	 * 
	 * @param path
	 * @param dialect
	 * @return
	 */
	public static boolean writerHibernateXML(String path, String dialect) {

		File file = new File(path);
		try {
			// A non-validating builder, with external entities resolved through NoOpEntityResolver
			// while parsing.
			SAXBuilder builder = new SAXBuilder(false);
			builder.setEntityResolver(new NoOpEntityResolver());
			Document document = builder.build(file);
			Element element = (Element) XPath.selectSingleNode(document,
					"/hibernate-configuration/session-factory");
			List properties = element.getChildren();
			for (int i = 0; i < properties.size(); i++) {
				Element property = (Element) properties.get(i);
				// Every child of session-factory is checked, so each one must have a name
				// attribute. Only hibernate.dialect entries are changed.
				if (property.getAttributeValue("name").equals(
						"hibernate.dialect"))
					property.setText(dialect);
			}
			Format format = Format.getRawFormat();
			format.setEncoding("UTF-8");
			XMLOutputter output = new XMLOutputter(format);
			OutputStream out = new FileOutputStream(path);
			try {
				output.output(document, out);
			} finally {
				out.close();
			}
			return true;
		} catch (Exception e) {
			log.logError(e.getMessage());
			return false;
		}
	}
	/**
	 * jdbmonitor-config配置
	 * @param jdbmonitorPath
	 * @param dbDriver
	 * @param url
	 * @param username
	 * @param password
	 * @return
	 */
	public static boolean writerJDBmonitorConfXML(String jdbmonitorPath,
			String dbDriver,String url, String username, String password) {

		Document document =JDomUtil.getDocument(new File(jdbmonitorPath));
		new JDomUtil(document);
		StringBuffer listenerStr = new StringBuffer();
		url = url.substring(url.indexOf("jdbc:"));
		listenerStr.append("dburl=").append(url)
				   .append(";user=").append(username)
				   .append(";password=").append(password)
				   .append(";logTable=sys_sql_execute_log");
        try{
			Element element = (Element) XPath.selectSingleNode(document,"/config");
			List properties = element.getChildren();
			for (int i = 0; i < properties.size(); i++) {
				Element property = (Element) properties.get(i);
				// Each Listener child receives the full argument string, which includes the
				// plain-text password and the fixed log table name.
				if("Listener".equals(property.getName())){
					property.setAttribute("arg", listenerStr.toString());
				}
				if("JdbcDrivers".equals(property.getName())){
					// Only the first JdbcDriver under each JdbcDrivers element is updated.
					property.getChild("JdbcDriver").setAttribute("class", dbDriver);
				}
			}
			Format format = Format.getRawFormat();
			format.setEncoding("UTF-8");
			XMLOutputter output = new XMLOutputter(format);
			OutputStream out = new FileOutputStream(jdbmonitorPath);
			try {
				output.output(document, out);
			} finally {
				out.close();
			}
			return true;
		} catch (Exception e) {
			log.logError(e.getMessage());
			return false;
		}
	}
}
