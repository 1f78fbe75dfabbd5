package com.valbetor.governor.initconfig;

import static org.junit.Assert.assertEquals;

import com.valbetor.governor.GovernorTest;
import com.valbetor.governor.util.DBTool;
import com.valbetor.jraf.db.DBConnection;
import com.valbetor.jraf.util.PortalDES;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Properties;

import net.sf.json.JSONObject;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;
import org.junit.Test;

public class ReloadDataConfigServletTest extends GovernorTest {

	@Test
	public void reloadsPoolAndLogsInWithStoredName() throws Exception {
		File props = new File(root, "WEB-INF/valbetor/suncrs_config.properties");
		File proxool = new File(root, "WEB-INF/valbetor/proxool-config.xml");
		byte[] savedProps = Files.readAllBytes(props.toPath());
		byte[] savedProxool = Files.readAllBytes(proxool.toPath());
		try {
			// 连接池密码恢复出厂明文，控制台存有登录名
			Document doc = new SAXBuilder().build(proxool);
			Element password = (Element) XPath.selectSingleNode(doc, "//property[@name='password']");
			password.setAttribute("value", "governor");
			try (OutputStream out = new FileOutputStream(proxool)) {
				new XMLOutputter().output(doc, out);
			}
			Files.write(props.toPath(), (new String(savedProps, "ISO-8859-1") + "\ninitname=T_admin\n").getBytes("ISO-8859-1"));

			Call c = new Call("loadDb", "1").post(new ReloadDataConfigServlet());
			assertEquals("1", JSONObject.fromObject(c.output()).get("msgCode"));
			assertEquals("T_admin", c.sessionAttributes.get("usercode"));
			doc = new SAXBuilder().build(proxool);
			assertEquals(PortalDES.encodeStr("governor"),
					((Element) XPath.selectSingleNode(doc, "//property[@name='password']")).getAttributeValue("value"));
			try (Connection conn = DBConnection.getConnection("valbetor.database")) {
				ResultSet rs = conn.createStatement().executeQuery("select database()");
				rs.next();
				assertEquals("governor", rs.getString(1));
			}
		} finally {
			Files.write(props.toPath(), savedProps);
			Files.write(proxool.toPath(), savedProxool);
		}
	}

	/** 连接池配置损坏时报重启失败 */
	@Test
	public void reportsFailureOnDamagedPoolConfig() throws Exception {
		File proxool = new File(root, "WEB-INF/valbetor/proxool-config.xml");
		byte[] saved = Files.readAllBytes(proxool.toPath());
		try {
			Files.write(proxool.toPath(), "<proxool-config><proxool>".getBytes("UTF-8"));
			Call c = new Call("loadDb", "1").post(new ReloadDataConfigServlet());
			assertEquals("0", JSONObject.fromObject(c.output()).get("msgCode"));
		} finally {
			Files.write(proxool.toPath(), saved);
			DBTool.reload(DBTool.LOADDBSTEP);
		}
	}

	/** 先经Governor登录(只存username)，重启后以该用户登录 */
	@Test
	public void reloadLogsInWithGovernorUserName() throws Exception {
		File props = new File(root, "WEB-INF/valbetor/suncrs_config.properties");
		byte[] saved = Files.readAllBytes(props.toPath());
		try {
			Properties p = new Properties();
			p.load(new java.io.ByteArrayInputStream(saved));
			p.remove("initname");
			p.setProperty("username", "T_gov");
			try (OutputStream out = new FileOutputStream(props)) {
				p.store(out, null);
			}
			assertEquals("T_gov", new Call("loadDb", "1").post(new ReloadDataConfigServlet()).sessionAttributes.get("usercode"));
		} finally {
			Files.write(props.toPath(), saved);
		}
	}
}
