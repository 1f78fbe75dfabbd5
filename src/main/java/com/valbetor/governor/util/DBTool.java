/*
 * Reloads the database layer at runtime: it drops and recreates the Proxool connection pools from
 * proxool-config.xml, rebuilds MyBatis from the configuration resource of the "bimis" session,
 * then reruns the initializer steps listed in BimisConf. reload calls these in that order. Pool
 * passwords found in plain text are encoded with PortalDES and written back to the file, and each
 * live pool then receives the decoded password in its delegate properties.
 */
package com.valbetor.governor.util;

import com.valbetor.governor.actor.InitConfigActor;
import com.valbetor.governor.bean.DatabaseBean;
import com.valbetor.jraf.conf.BimisConf;
import com.valbetor.jraf.conf.bimis.SessionConf;
import com.valbetor.jraf.conf.bimis.SessionsConf;
import com.valbetor.jraf.framework.DAOModule;
import com.valbetor.jraf.framework.MySqlSessionFactoryBuilder;
import com.valbetor.jraf.services.Initializer;
import com.valbetor.jraf.services.JrafSession;
import com.valbetor.jraf.services.JrafSessionFactory;
import com.valbetor.jraf.util.FileUtil;
import com.valbetor.jraf.util.JDomUtil;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.PortalDES;
import com.valbetor.jraf.web.processer.HtmlProcesserServlet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.crypto.IllegalBlockSizeException;

import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.xpath.XPath;
import org.logicalcobwebs.proxool.ConnectionPoolDefinitionIF;
import org.logicalcobwebs.proxool.ProxoolFacade;
import org.logicalcobwebs.proxool.configuration.JAXPConfigurator;

public class DBTool {

	public static final int LOADDBSTEP = 1;
	public static final int SKIPLOADDBSTEP = 2;

	private static Log log = new Log(HtmlProcesserServlet.class);

	@SuppressWarnings("unused")
	public static void reload(int mark) throws Exception {
		log.logInfo("重启系统...");
		reloadProxoolDbsource();
		reloadJrafSession();
		reloadConfigFile();
		log.logInfo("重启系统完成");
	}

	public static void reloadJrafSession() {
		SessionConf sessionConf = SessionsConf.getInstance().getConf("bimis");
		// Nothing is rebuilt when no "bimis" session is configured or when it names no MyBatis
		// resource.
		if (sessionConf == null) {
			return;
		}
		log.logDebug("初始化Mybatis: config.xml::config/applications/session[myBatisConfigResource="
				+ sessionConf.getMyBatisConfigResource() + "]");
		if (null != sessionConf.getMyBatisConfigResource()) {
			Reader reader = null;
			try {
				// The resource path is appended directly to the home path; open or build errors
				// are logged, not thrown.
				reader = new InputStreamReader(new FileInputStream(new File(
						FileUtil.getHomePath()
								+ sessionConf.getMyBatisConfigResource())));

				SqlSessionFactoryBuilder builder = new MySqlSessionFactoryBuilder(
						DAOModule.getInstance());
				builder.build(reader);
			} catch (Exception ex) {
				log.logError(ex);
				log.logError(ex.getMessage());
			}
		}
	}

	public static String getDBType() {
		DatabaseBean bean = InitConfigActor.ReaderXml();
		if (bean != null) {
			return bean.getDbType();
		}
		return null;
	}

	public static void reloadProxoolDbsource() throws Exception{
		// All registered pools are removed before the file is read, so configure below starts from
		// none.
		String[] removeAliases = ProxoolFacade.getAliases();
		if(null != removeAliases)
		{
			for(int i = 0;i < removeAliases.length; ++i)
			{
				ProxoolFacade.removeConnectionPool(removeAliases[i]);
			}
		}

		try {
			String configfilename = FileUtil.getHomePath() + "proxool-config.xml";
			Document xmldoc = JDomUtil.getDocumentByFile(configfilename);
			List proxools = xmldoc.getRootElement().getChildren("proxool");
			//将配置文件中未加密的密码加密后写回
			boolean changed = false;
			Iterator iter = proxools.iterator();
			while(iter.hasNext())
			{
				Element element = (Element)iter.next();
				Element p = (Element)XPath.selectSingleNode(element, "driver-properties/property[@name='password']");
				String pwd= null;
				String plainpwd = null;
				if(p != null)
				{
					pwd = p.getAttributeValue("value");
					if(pwd != null && pwd.length() > 0)
					{
						try {
							// A value that decodes to a non-empty string counts as already
							// encoded; block-size errors are ignored silently, and others are
							// logged.
							plainpwd = PortalDES.decodeStr(pwd);
						} catch (IllegalBlockSizeException e1) {
							//ignore
						} catch (Exception e) {
							log.logError(e);
						}
						// Example: a stored value that fails to decode leaves plainpwd null, so
						// that value is taken as the plain password, encoded and set back on the
						// element.
						if(plainpwd == null || plainpwd.length() == 0)
						{
							plainpwd = pwd;
							pwd = PortalDES.encodeStr(plainpwd);
							p.setAttribute("value", pwd);
							changed = true;
						}
					}
				}
			}
			// The file is overwritten in UTF-8 only when some password was encoded.
			if(changed)
			{
				String xmlstr = JDomUtil.toXML(xmldoc, "UTF-8", false);
				Writer fw = new OutputStreamWriter(new FileOutputStream(new File(configfilename), false), "UTF-8");
				try {
					fw.write(xmlstr);
				} finally {
					fw.close();
				}
			}
			xmldoc = null;
			proxools.clear();
			proxools = null;
			JAXPConfigurator.configure(configfilename, false);
			
			
			// The pools now hold the encoded values from the file, so each pool's delegate
			// password is replaced with its decoded form; a decode failure here is logged and
			// rethrown.
			String[] aliases = ProxoolFacade.getAliases();
			for(int i=0;i<aliases.length;++i)
			{
				ConnectionPoolDefinitionIF conndef = ProxoolFacade.getConnectionPoolDefinition(aliases[i]);
				Properties props = conndef.getDelegateProperties(); 
				String pwd = props.getProperty("password");
				if(null != pwd && pwd.length() > 0)
				{
					pwd = PortalDES.decodeStr(pwd);
					props.setProperty("password", pwd);
				}
			}
			
		} catch (Exception e) {
			log.logError(e);
			throw e;
		}
	}

	public static void reloadConfigFile() {
		// The session opened here is rolled back if a transaction exists, and it is closed after
		// all steps.
		JrafSession bs = JrafSessionFactory.getInstance().openSession();
		// 读取list
		BimisConf.refresh();
		List<Element> steps = BimisConf.getInitializers();
		// Steps run in list order, each created from its class attribute by the no-arg constructor
		// and given its own element; a failing step is logged and the next one still runs.
		for (int i = 0; i < steps.size(); i++) {
			try {
				Element stepConf = steps.get(i);
				String className = stepConf.getAttributeValue("class");
				String desc = stepConf.getAttributeValue("desc");
				log.logDebug("正在进行:" + desc);
				Initializer initor = (Initializer) Class.forName(className)
						.newInstance();
				initor.onInit(stepConf);
				log.logDebug("已经完成:" + desc);
			} catch (Exception e) {
				log.logError("执行初始化过程初错" + e.getMessage());
			}
		}

		bs.rollbackIfExist();
		bs.close();
	}
}
