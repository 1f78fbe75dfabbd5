package com.valbetor.governor.initconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.contains;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.valbetor.governor.GovernorTest;
import com.valbetor.governor.bean.ConfigBean;
import com.valbetor.governor.bean.DatabaseBean;
import com.valbetor.governor.bean.LogBean;
import com.valbetor.jraf.conf.BimisConf;
import com.valbetor.jraf.util.Crypto;
import com.valbetor.jraf.util.PortalDES;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.sf.json.JSONObject;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** 初始化控制台(initconfig.GovernorServlet): 登录、数据库设置、监控页、服务器内存 */
public class InitConsoleTest extends GovernorTest {

	private static final String PROPS = "WEB-INF/valbetor/suncrs_config.properties";
	private static final String PROXOOL = "WEB-INF/valbetor/proxool-config.xml";
	private static final String JDBMONITOR = "WEB-INF/classes/jdbmonitor.xml";
	private static final String[] FILES = { PROPS, PROXOOL, JDBMONITOR, "WEB-INF/valbetor/config.xml",
			"WEB-INF/valbetor/valbetor.hibernate.cfg.xml" };
	private final Map<String, byte[]> saved = new HashMap<String, byte[]>();

	@Before
	public void saveFiles() throws Exception {
		for (String f : FILES) {
			saved.put(f, Files.readAllBytes(new File(root, f).toPath()));
		}
	}

	@After
	public void restoreFiles() throws Exception {
		for (String f : FILES) {
			Files.write(new File(root, f).toPath(), saved.get(f));
		}
		BimisConf.refresh();
	}

	static Properties props() throws Exception {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(new File(root, PROPS))) {
			p.load(in);
		}
		return p;
	}

	/** 设置suncrs_config.properties的配置项(null为删除) */
	static void setProps(String... nameValues) throws Exception {
		Properties p = props();
		for (int i = 0; i < nameValues.length; i += 2) {
			if (nameValues[i + 1] == null) {
				p.remove(nameValues[i]);
			} else {
				p.setProperty(nameValues[i], nameValues[i + 1]);
			}
		}
		try (OutputStream out = new FileOutputStream(new File(root, PROPS))) {
			p.store(out, null);
		}
	}

	static Document xml(String path) throws Exception {
		SAXBuilder builder = new SAXBuilder();
		builder.setEntityResolver(new NoOpEntityResolver());
		return builder.build(new File(root, path));
	}

	static String value(Document doc, String xpath) throws Exception {
		Object node = XPath.selectSingleNode(doc, xpath);
		return node instanceof Element ? ((Element) node).getText() : ((org.jdom.Attribute) node).getValue();
	}

	static Call admin(String... nameValues) throws Exception {
		Call c = new Call(nameValues);
		c.sessionAttributes.put("usercode", "sysadmin");
		return c;
	}

	/** 控制台首次登录前: 尚未保存密码 */
	private static void firstLogIn(String password) throws Exception {
		setProps("isFirstLogin", "1", "password", null);
		new Call("username", "sysadmin", "password", password).post(new GovernorServlet());
	}

	@Test
	public void firstPasswordIsStoredLaterOnesAreChecked() throws Exception {
		setProps("isFirstLogin", "1", "password", null);
		Call c = new Call().post(new GovernorServlet());
		assertEquals("/governor/initlogin/config.jsp", c.forward);
		assertEquals("true", c.attributes.get("initPassword"));

		c = new Call("username", "sysadmin", "password", "T_pw1").post(new GovernorServlet());
		assertEquals("/jui/index_governor.jsp", c.forward);
		assertEquals("sysadmin", c.sessionAttributes.get("usercode"));
		assertEquals("governor", ((DatabaseBean) c.attributes.get("database")).getDbName());
		assertEquals(Crypto.encodeMD5("T_pw1"), props().getProperty("password"));
		assertEquals("sysadmin", props().getProperty("initname"));

		setProps("isFirstLogin", "0");
		c = new Call("username", "sysadmin", "password", "T_pw1").post(new GovernorServlet());
		assertEquals("/jui/index_governor.jsp", c.forward);
		assertEquals("sysadmin", c.sessionAttributes.get("usercode"));
	}

	@Test
	public void logInRefusesWrongPassword() throws Exception {
		firstLogIn("T_pw1");
		setProps("isFirstLogin", "0");
		Call c = new Call("username", "sysadmin", "password", "T_wrong").post(new GovernorServlet());
		assertEquals("/governor/initlogin/config.jsp", c.forward);
		assertEquals("密码错误", c.attributes.get("msg"));
		assertNull(c.sessionAttributes.get("usercode"));
		assertEquals(Crypto.encodeMD5("T_pw1"), props().getProperty("password"));
	}

	private static Call dbSettings(String flag, String password) throws Exception {
		Call c = new Call("testconnflag", flag, "dbType", "mysql", "dbDriver", "org.mariadb.jdbc.Driver",
				"serverAddr", "localhost:3306", "driverURL", DB_URL, "userName", "governor", "password", password,
				"testSQL", "select 1", "maxConn", "15", "minConn", "2", "isJDBmonitor", "true");
		when(c.request.getRequestURL()).thenReturn(new StringBuffer("http://localhost:8080/initconfig/GovernorServlet"));
		return c.post(new GovernorServlet());
	}

	@Test
	public void databaseSettingsAreTestedAndSaved() throws Exception {
		assertEquals("0", dbSettings("test", "governor").output().trim());
		assertEquals("1", dbSettings("test", "T_wrong").output().trim());

		assertEquals("2", dbSettings("save", "governor").output().trim());
		Properties p = props();
		assertEquals("0", p.getProperty("isFirstLogin"));
		assertEquals("mysql", p.getProperty("dbType"));
		assertEquals("governor", p.getProperty("schema"));
		Document proxool = xml(PROXOOL);
		assertEquals("listenerconfig=/jdbmonitor.xml:url=" + DB_URL, value(proxool, "//driver-url"));
		assertEquals("com.cownew.JDBMonitor.jdbc.DBDriver", value(proxool, "//driver-class"));
		assertEquals("15", value(proxool, "//maximum-connection-count"));
		assertEquals("governor", value(proxool, "//property[@name='user']/@value"));
		assertEquals(PortalDES.encodeStr("governor"), value(proxool, "//property[@name='password']/@value"));
		Document monitor = xml(JDBMONITOR);
		assertEquals("dburl=" + DB_URL + ";user=governor;password=governor;logTable=sys_sql_execute_log",
				value(monitor, "/config/Listener/@arg"));
		assertEquals("org.mariadb.jdbc.Driver", value(monitor, "//JdbcDriver/@class"));
		assertEquals("org.hibernate.dialect.MySQLDialect",
				value(xml("WEB-INF/valbetor/valbetor.hibernate.cfg.xml"), "//property[@name='hibernate.dialect']"));
		assertEquals("http://localhost:8080/initconfig/login.jsp",
				value(xml("WEB-INF/valbetor/config.xml"), "/config/portal/@loginurl"));

		// SQL监控配置无法写入
		new File(root, JDBMONITOR).delete();
		assertEquals("3", dbSettings("save", "governor").output().trim());
	}

	@Test
	public void monitoringPagesShowAndSaveSettings() throws Exception {
		Call c = admin("flag", "initConfig", "actorName", "listMenuAll").post(new GovernorServlet());
		assertTrue(c.output(), c.output().contains("/initconfig/GovernorServlet?flag=getSystemInfo"));

		c = admin("flag", "initConfig", "actorName", "getConfigInfo").post(new GovernorServlet());
		assertEquals("/governor/provider/dsprovider.jsp", c.forward);
		assertEquals("Governor", ((ConfigBean) c.attributes.get("configInfo")).getAppname());
		c = admin("flag", "initConfig", "actorName", "getSysParamInfo").post(new GovernorServlet());
		assertEquals("/governor/filestore/temppath.jsp", c.forward);
		assertEquals("upload", ((ConfigBean) c.attributes.get("configInfo")).getTemppath());

		c = admin("flag", "initConfig", "actorName", "configServlet", "appname", "T_App").post(new GovernorServlet());
		JSONObject json = JSONObject.fromObject(c.output());
		assertEquals("0", json.get("msg"));
		assertEquals("200", json.get("retCode"));
		assertEquals("T_App", value(xml("WEB-INF/valbetor/config.xml"), "/config/bimisconfig/appname"));

		c = admin("flag", "initConfig", "actorName", "getDataSourceInfo").post(new GovernorServlet());
		assertEquals("/governor/datasource/connpool.jsp", c.forward);
		DatabaseBean bean = (DatabaseBean) c.attributes.get("sourceInfo");
		assertEquals("localhost:3306", bean.getServerAddr());
		assertEquals("governor", bean.getDbName());
		assertEquals("org.mariadb.jdbc.Driver", bean.getDbDriver());
		assertEquals("false", bean.getIsJDBmonitor());

		// 开启SQL监控: 真实URL被包装，真实驱动取jdbmonitor.xml所配
		Document proxool = xml(PROXOOL);
		((Element) XPath.selectSingleNode(proxool, "//driver-url")).setText("listenerconfig=/jdbmonitor.xml:url=" + DB_URL);
		((Element) XPath.selectSingleNode(proxool, "//driver-class")).setText("com.cownew.JDBMonitor.jdbc.DBDriver");
		try (OutputStream out = new FileOutputStream(new File(root, PROXOOL))) {
			new XMLOutputter().output(proxool, out);
		}
		c = admin("flag", "initConfig", "actorName", "getDataSourceInfo").post(new GovernorServlet());
		bean = (DatabaseBean) c.attributes.get("sourceInfo");
		assertEquals("true", bean.getIsJDBmonitor());
		assertEquals(DB_URL, bean.getDriverURL());
		assertEquals("org.mariadb.jdbc.Driver", bean.getDbDriver());
	}

	/** 页面参数forword只作用于本次请求 */
	@Test
	public void configPageForwardIsPerRequest() throws Exception {
		Call c = admin("flag", "initConfig", "actorName", "getConfigInfo", "forword", "/governor/filestore/temppath.jsp");
		assertEquals("/governor/filestore/temppath.jsp", c.post(new GovernorServlet()).forward);
		c = admin("flag", "initConfig", "actorName", "getConfigInfo").post(new GovernorServlet());
		assertEquals("/governor/provider/dsprovider.jsp", c.forward);
	}

	/** 无参数的MySQL URL、DB2 URL也解析出库名 */
	@Test
	public void dataSourcePageReadsPlainUrls() throws Exception {
		for (String url : new String[] { "jdbc:mysql://localhost:3306/governor", "jdbc:db2://localhost:50000/governor" }) {
			Document proxool = xml(PROXOOL);
			((Element) XPath.selectSingleNode(proxool, "//driver-url")).setText(url);
			try (OutputStream out = new FileOutputStream(new File(root, PROXOOL))) {
				new XMLOutputter().output(proxool, out);
			}
			Call c = admin("flag", "initConfig", "actorName", "getDataSourceInfo").post(new GovernorServlet());
			assertEquals(url, "governor", ((DatabaseBean) c.attributes.get("sourceInfo")).getDbName());
		}
	}

	@Test
	public void logFilesAreListedDownloadedAndLevelSet() throws Exception {
		File log = new File(root, "log/t_console.log");
		log.getParentFile().mkdirs();
		Files.write(log.toPath(), "T_LOG line".getBytes("UTF-8"));
		Call c = admin("flag", "initConfig", "actorName", "getLogList", "count", "100").post(new GovernorServlet());
		assertEquals("/governor/include/governor_items_log.jsp", c.forward);
		LogBean found = null;
		for (LogBean b : (List<LogBean>) c.attributes.get("recordList")) {
			found = "t_console.log".equals(b.getLogName()) ? b : found;
		}
		assertTrue(found.getLogPaht().endsWith("/log/t_console.log"));

		c = admin("flag", "initConfig", "downLoad", "downLoad", "filename", "t_console.log").post(new GovernorServlet());
		assertEquals("T_LOG line", c.output());
		verify(c.response).setHeader(eq("Content-Disposition"), contains("t_console.log"));

		// 日志路径改存他处后，下载仍只取日志目录
		new File(root, "t_other").mkdirs();
		Files.write(new File(root, "t_other/t_console.log").toPath(), "T_OTHER".getBytes("UTF-8"));
		admin("flag", "initConfig", "actorName", "configServlet", "applogpath", "/t_other").post(new GovernorServlet());
		c = admin("flag", "initConfig", "downLoad", "downLoad", "filename", "t_console.log").post(new GovernorServlet());
		assertEquals("T_LOG line", c.output());

		Level level = Logger.getRootLogger().getLevel();
		try {
			c = admin("flag", "initConfig", "actorName", "setLogLevel", "type", "doWarn").post(new GovernorServlet());
			assertEquals("1", JSONObject.fromObject(c.output()).get("msgCode"));
			assertEquals(Level.WARN, Logger.getRootLogger().getLevel());
		} finally {
			Logger.getRootLogger().setLevel(level);
		}
	}

	@Test
	public void serverMemoryIsAnsweredInMegabytes() throws Exception {
		JSONObject json = JSONObject.fromObject(admin("flag", "getSystemInfo").post(new GovernorServlet()).output());
		long physical = ((com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean())
				.getTotalPhysicalMemorySize();
		assertEquals(String.valueOf(physical / (1024 * 1024)), json.get("sTotal"));
		assertEquals(String.valueOf(Runtime.getRuntime().maxMemory() / (1024 * 1024)), json.get("jMax"));
	}
}
