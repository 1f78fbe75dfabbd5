/*
 * Brings each configured subsystem's database up to date by running versioned task classes in a
 * chain. A subsystem's current version is read from bdss_base_vrsn and the task class for that
 * version runs and names its successor version. The new version is written back and committed
 * before the next class is looked up, until no class exists for the version or a task fails.
 * onInit runs this at startup for every subsystem listed under subName in
 * suncrs_config.properties. For uploaded packages, doUpgradeXML checks versions and task classes
 * against the package's XML, and autoUpgrade runs the chain and attaches task descriptions.
 */
package com.valbetor.governor.upgrade.util;

import com.valbetor.governor.upgrade.bean.UpgradeMsg;
import com.valbetor.governor.util.DBType;
import com.valbetor.governor.util.FileHelper;
import com.valbetor.jraf.services.Initializer;
import com.valbetor.jraf.services.JrafSession;
import com.valbetor.jraf.util.FileUtil;
import com.valbetor.jraf.util.JDomUtil;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.xpath.XPath;

/**
 * 执行对存储库的升级操作的功能类.
 * @ClassName: RepositoryUpgradeHelper.java
 */
public class RepositoryUpgradeHelper implements Initializer {
	
	/**
	 * This is read once when the class loads. It must name a DBType constant, since every run
	 * passes it to DBType.valueOf.
	 */
	private static String dbType = FileHelper.getPropertyValue(FileUtil.getHomePath() + "suncrs_config.properties", "dbType").toUpperCase();
	
	private static Log log=new Log(RepositoryUpgradeHelper.class);

	/**
	 * <pre>执行版本升级任务.
	 * 业务流程：
	 * 1.取得子系统名称下给定版本的升级任务类，并创建其实例。
	 * 2.调用其升级方法。
	 * </pre>
	 * @param conn 数据库连接.
	 * @param type 数据库类型.
	 * @param version 子系统版本.
	 * @param subName 子系统名称.
	 * @param map 升级任务描述.
	 * @param loader 应用类加载器.
	 * @return 执行结果.
	 */
	private static List<UpgradeMsg> doUpgrade(Connection conn, DBType type, String version, String subName,Map<String, String> map, ClassLoader loader) {
		// Task classes are found by a naming rule: subsystem abc at version 1.2.0 maps to
		// com.valbetor.abc.upgrade.UpgradeTask_1_2_0, and a subsystem with no recorded version
		// starts from UpgradeTask_New.
		String packName = "com.valbetor." + subName + ".upgrade";
		List<UpgradeMsg> msgList = new ArrayList<UpgradeMsg>();
		// Each pass runs one version step. The loop ends only through the catch blocks, normally
		// when no class exists for the version just reached.
		while(true) {
			try {
				// 初始化升级任务. 
				UpgradeTask task = null;					
				if(version == null) {
					task = (UpgradeTask) Class.forName(packName + ".UpgradeTask_New").newInstance();
				} else {
					// With no loader, Class.forName uses this class's own loader, as it does for
					// onInit; autoUpgrade passes a loader so that task classes from a package can
					// be found.
					if (loader != null){
						task = (UpgradeTask) Class.forName(packName + ".UpgradeTask_" + 
								version.replace('.', '_'), true, loader).newInstance();
					} else {
						task = (UpgradeTask) Class.forName(packName + ".UpgradeTask_" + 
								version.replace('.', '_')).newInstance();
					}
				}
				// 执行升级任务. 
				UpgradeMsg msg = task.doUpgrade(conn, type);
				if(msg != null) {
					msg.setFileName(task.getClass().getName());
					msg.setSubName(subName);
					// The key joins the subsystem, the full class name and the version the class
					// was picked for, the same way doUpgradeXML builds its keys. Without a map, or
					// with no matching key, the description stays null.
					msg.setDesc(map != null ? map.get(subName + msg.getFileName() + version) : null);
					msgList.add(msg);
				}
				version = task.getNewVersion();		// 取得下一版本.
				// The new version is stored before the next lookup, so a later failure leaves the
				// database at the last finished step. A failed store throws and ends the loop
				// through the catch below.
				setDBVersion(conn, version, subName);	// 变更数据库版本.
			} catch(ClassNotFoundException ex) {
				break;	// 结束递归.
			} catch (Exception e) {
				log.logError(e.getMessage());
				break; // 任务出错，版本未变，结束递归.
			}
		} 
		return msgList;
	}

	/**
	 * 取得子系统版本.
	 * @param conn 数据库连接.
	 * @param subName 子系统名称.
	 * @return 版本.
	 */
	public static String getDBVersion(Connection conn, String subName) {
		PreparedStatement prep = null;
		ResultSet rs = null;
		try {
			// 版本.
			String version = null;
			// SQL.
			String sql = "select vrsion from bdss_base_vrsn where " +
					"subcod = ?";
			// 取得数据库版本信息.
			prep = conn.prepareStatement(sql);
			prep.setString(1, subName);
			rs = prep.executeQuery();
			// No row gives null, which makes doUpgrade start with UpgradeTask_New; a SQL error
			// also yields null.
			if(rs.next()) {
				version = rs.getString(1);
			}
			return version;
		} catch (SQLException e) {
			return null;
		} finally {
			closeDBObject(rs, prep);
		}
	}
	
	/**
	 * 登录系统数据库版本信息.
	 * @param conn 数据库连接.
	 * @param version 版本.
	 * @param subName 子系统名称.
	 */
	private static void setDBVersion(Connection conn, String version, String subName) {
		PreparedStatement prep = null;
		try {
			// SQL.
			String sql = "update bdss_base_vrsn set " + 
					"vrsion = ? where subcod = ?";
			// 更新或插入.
			prep = conn.prepareStatement(sql);
			prep.setString(2, subName);
			prep.setString(1, version);
			int result = prep.executeUpdate();
			// Zero updated rows means the subsystem has no version row yet, so one is inserted.
			if(result == 0) {
				prep.close();
				sql = "insert into bdss_base_vrsn(subcod, vrsion) values(?, ?)";  
				prep = conn.prepareStatement(sql);
				prep.setString(1, subName);
				prep.setString(2, version);
				prep.executeUpdate();
			}
			// 提交事务.
			conn.commit();
		} catch(Exception e) {
			log.logError(e.getMessage());
			throw new RuntimeException(e); // 版本未记下，不再执行后续任务.
		} finally {
			closeDBObject(null, prep);
		}
	}

	/**
	 * 用于关闭数据库相关对象.
	 * @param rs 数据集.
	 * @param prep 预编译语句对象.
	 */
	private static void closeDBObject(ResultSet rs, PreparedStatement prep) {		 
        try {
	        if (rs != null) {
	            rs.close();
	        }
            if (prep != null) {
            	prep.close();
            }
        } catch (SQLException e) {
        	log.logError(e.getMessage());
        } 
	}
	
	@Override
	public void onInit(Element stepConf) {
		// Stamps the start time into the config file before the version chains run.
		initServerInfo();

		Connection conn = JrafSession.getCurrentRootSession().getConnection();
		List<String> subNames = getSubsystem();
		if (subNames == null){
			return;
		}
		// Subsystems are upgraded in the order they appear in subName, each from its own recorded
		// version, with no descriptions and the default class loader.
		for (String name : subNames){
			String version = getDBVersion(conn, name);
			doUpgrade(conn, DBType.valueOf(dbType), version, name,null,null);
		}
	}
	
	/**
	 * 初始化服务信息
	 */
	public void initServerInfo(){
		Properties properties = new Properties();
		String fileName = FileUtil.getHomePath() + "suncrs_config.properties";
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			InputStream in = new BufferedInputStream(new FileInputStream(fileName));
			properties.load(in);
			// The file is loaded before this stream is opened, because opening a FileOutputStream
			// truncates it. store then rewrites all the properties, with startTime in milliseconds
			// and currentTime as yyyy-MM-dd HH:mm:ss.
			OutputStream out = new FileOutputStream(fileName);
			properties.setProperty("startTime", System.currentTimeMillis()+"");
			properties.setProperty("currentTime", sf.format(new Date()));
			properties.store(out, "Update 'startTime' value");
			in.close();
			out.close();
		} catch (IOException e) {
			log.logError(e.getMessage());
		}
	}

	private static List<String> getSubsystem() {
		String path = FileUtil.getHomePath() + "suncrs_config.properties";
		try {
			BufferedInputStream in = new BufferedInputStream(new FileInputStream(path));
			Properties pro = new Properties();
			pro.load(in);
			in.close();

			// subName is a comma-separated list; for example abc,def gives abc and def. Entries
			// are not trimmed, and a missing or empty value or a read error gives null.
			String subName = pro.getProperty("subName");
			if (StringUtil.isObjNullOrEmpty(subName))
				return null;

			String[] names = subName.split(",");
			List<String> subnameList = new ArrayList<String>();
			if (names != null && names.length > 0) {
				for (String name : names) {
					subnameList.add(name);
				}
			}
			return subnameList;
		} catch (Exception e) {
			log.logError(e.getMessage());
		}
		return null;
	}

	@Override
	public void onDestroy(Element stepConf) {
	
	}

	/**
	 * 自动升级方法，对配置的各子系统依次执行升级任务
	 * 升级任务类由FileHelper的类加载器加载
	 * @param map 升级任务描述
	 * @return 升级信息
	 */
	public static List<UpgradeMsg> autoUpgrade(Map<String, String> map) {
		Connection conn = JrafSession.getCurrentRootSession().getConnection();
		List<String> subNames = getSubsystem();
		List<UpgradeMsg> msg = new ArrayList<UpgradeMsg>();
		// The tasks run through FileHelper.classLoader, not through the loader doUpgradeXML built
		// for its check.
		ClassLoader loader = FileHelper.classLoader;
		if (subNames != null){
			for (String name : subNames){
				String version = getDBVersion(conn, name);
				List<UpgradeMsg> subUpgradeMsgList = doUpgrade(conn, DBType.valueOf(dbType), version, name,map, loader);
				if(subUpgradeMsgList != null){
					msg.addAll(subUpgradeMsgList);
				}
			}
		}
		return msg;
	}

	/**
	 * 类加载测试
	 * @param path
	 * @param classNames
	 * @return
	 */
	public static boolean replaceClass(String path, String[] classNames) {
		@SuppressWarnings({ "resource", "unused" })
		UpgradeController controller = new UpgradeController(path, classNames);
		// Only the first name decides the result, because the loop returns on it: true if it
		// loads, false otherwise. An empty array gives false.
		for (String name : classNames) {
			try {
				controller.loadClass(name);
				return true;
			} catch (ClassNotFoundException e) {
				log.logError(e.getMessage());
				return false;
			}
		}

		return false;
	}
	
	
	/**
	 * <pre>读取升级配置文件，校验子系统版本并加载升级任务类，
	 * 返回各升级任务的描述信息
	 * Document(文档操作)       
	 * /Element（文档元素）       
	 * Namespace（命名空间）        
	 * XPath（xpath操作）                  
	 * Attribute（属性）  
	 * List<Element>         
	 * Content（内容）*格式：              
	 * /sunCRS   根节点，默认与/等价。
	 * @param xml
	 * @return 升级任务描述，版本不符或出错时为null
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static Map<String, String> doUpgradeXML(File xml) {
		Map<String, String> upgradeInfo = new HashMap<String, String>();
		try {
			Document document = JDomUtil.getDocument(xml);

			Element element = (Element) XPath.selectSingleNode(document, "/sunCRS");
			JDomUtil jdomUtil = new JDomUtil(document);
			// 加载升级包
			String upgradeJar = jdomUtil.getSingleNodeString("/sunCRS/upgradeJar");
			// The upgradeJar path is taken relative to the directory that holds the XML file.
			URL url = new File(xml.getParent() + File.separator + upgradeJar).toURI().toURL();
			URLClassLoader loader = new URLClassLoader(new URL[]{url},Thread.currentThread().getContextClassLoader());
			List updateSysList = element.getChildren("updateSys");
			for (int i = 0; i < updateSysList.size(); i++) {
				Element ele = (Element) updateSysList.get(i);
				String sysName = ele.getAttributeValue("sysName");
				String subVer = ele.getAttributeValue("subVer");
				List updateTaskList = ele.getChildren("updateTask");
				// 子系统版本匹配
				Connection conn = JrafSession.getCurrentRootSession().getConnection();
				String version = getDBVersion(conn, sysName);
				// Every listed subsystem must already be at subVer in the database. One mismatch,
				// or a missing subVer attribute, makes the whole call return null, and nothing is
				// run.
				if (!subVer.equals(version)) {
					System.out.println("子系统" + sysName + "的版本不符合，升级失败");
					return null;
				}
				for (int j = 0; j < updateTaskList.size(); j++) {
					Element eleTask = (Element) updateTaskList.get(j);
					String taskClass = eleTask.getAttributeValue("taskClass");
					// 验证类加载是否成功
					loader.loadClass(taskClass);
					String taskDesc = eleTask.getAttributeValue("taskDesc");
					// For example, sysName abc, taskClass com.valbetor.abc.upgrade.UpgradeTask_1_0
					// and subVer 1.0 give the key abccom.valbetor.abc.upgrade.UpgradeTask_1_01.0.
					upgradeInfo.put(sysName + taskClass + subVer, taskDesc);
				}
			}
			return upgradeInfo;
		} catch (Exception e) {
			log.logError(e.getMessage());
		}
		return null;
	}
}
