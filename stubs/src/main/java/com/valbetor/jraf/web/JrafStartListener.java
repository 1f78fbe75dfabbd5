/* Stand-in for the JRAF framework: start of the web application (before any filter or servlet) —
 * tells FileUtil the web root, configures log4j and brings up the pool, sessions and initialisers with
 * the governor's DBTool.reload. After each request it closes the JRAF session left on the thread.
 */
package com.valbetor.jraf.web;

import com.valbetor.governor.util.DBTool;
import com.valbetor.jraf.services.JrafSession;
import com.valbetor.jraf.util.FileUtil;
import com.valbetor.jraf.util.Log;

import java.net.URL;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.ServletRequestEvent;
import javax.servlet.ServletRequestListener;

import org.apache.log4j.PropertyConfigurator;
import org.logicalcobwebs.proxool.ProxoolFacade;

public class JrafStartListener implements ServletContextListener, ServletRequestListener {

	public void contextInitialized(ServletContextEvent event) {
		String root = event.getServletContext().getRealPath("/");
		FileUtil.setContextRealPath(root);
		System.setProperty("jraf.webroot", FileUtil.getContextRealPath());
		URL log4j = JrafStartListener.class.getResource("/log4j.properties");
		if (log4j != null) {
			PropertyConfigurator.configure(log4j);
		}
		try {
			DBTool.reload(DBTool.LOADDBSTEP);
		} catch (Exception e) {
			new Log(JrafStartListener.class).logError("系统启动失败", e);
		}
	}

	public void contextDestroyed(ServletContextEvent event) {
		ProxoolFacade.shutdown(0);
	}

	public void requestInitialized(ServletRequestEvent event) {
	}

	/** 归还本线程上actor打开的会话连接 */
	public void requestDestroyed(ServletRequestEvent event) {
		JrafSession session = JrafSession.getCurrentRootSession();
		if (session != null) {
			session.close();
		}
	}
}
