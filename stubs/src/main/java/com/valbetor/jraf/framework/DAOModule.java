/* Stand-in for the JRAF framework: holds the session factories, MyBatis's (handed over by
 * MySqlSessionFactoryBuilder) and Hibernate's (built on first use from valbetor.hibernate.cfg.xml).
 */
package com.valbetor.jraf.framework;

import com.valbetor.jraf.util.FileUtil;
import com.valbetor.jraf.util.JDomUtil;
import com.valbetor.jraf.util.Log;

import java.io.InputStream;
import java.util.Properties;

import org.apache.ibatis.session.SqlSessionFactory;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.jdom.Element;

public class DAOModule {

	private static final DAOModule INSTANCE = new DAOModule();

	private static Log log = new Log(DAOModule.class);

	private volatile SqlSessionFactory sqlSessionFactory;
	private SessionFactory hibernateFactory;

	public static DAOModule getInstance() {
		return INSTANCE;
	}

	/** 设置MyBatis工厂, Hibernate工厂在下次使用时重建 */
	public synchronized void setSqlSessionFactory(SqlSessionFactory factory) {
		sqlSessionFactory = factory;
		if (hibernateFactory != null) {
			hibernateFactory.close();
			hibernateFactory = null;
		}
	}

	public SqlSessionFactory getSqlSessionFactory() {
		if (sqlSessionFactory == null) {
			throw new IllegalStateException("MyBatis未初始化: 请先执行DBTool.reload");
		}
		return sqlSessionFactory;
	}

	/** Hibernate工厂, 按valbetor.hibernate.cfg.xml和jraf-hibernate.properties创建 */
	public synchronized SessionFactory getHibernateSessionFactory() throws Exception {
		if (hibernateFactory == null) {
			Configuration cfg = new Configuration();
			String path = FileUtil.getHomePath() + "valbetor.hibernate.cfg.xml";
			for (Object o : new JDomUtil(JDomUtil.getDocumentByFile(path)).getNodes("//property")) {
				Element p = (Element) o;
				cfg.setProperty(p.getAttributeValue("name"), p.getTextTrim());
			}
			Properties settings = new Properties();
			InputStream in = DAOModule.class.getResourceAsStream("/jraf-hibernate.properties");
			if (in != null) {
				settings.load(in);
				in.close();
			}
			for (String name : settings.getProperty("annotatedClasses", "").split(",")) {
				if (name.trim().length() > 0) {
					try {
						cfg.addAnnotatedClass(Class.forName(name.trim()));
					} catch (ClassNotFoundException e) {
						log.logError("Hibernate实体类不存在: " + name);
					}
				}
			}
			hibernateFactory = cfg.buildSessionFactory();
		}
		return hibernateFactory;
	}
}
