/*
 * Reloads the Proxool data source on request and then logs the stored administrator back in,
 * replying with a JSON status. GET and POST both go to reload. reload answers with msgCode "1" on
 * success and "0" on an unsupported provider or any error. login reads the saved credentials from
 * suncrs_config.properties and passes them to LoginActor.login.
 */
package com.valbetor.governor.initconfig;

import com.valbetor.governor.util.DBTool;
import com.valbetor.governor.util.PropertiesUtil;
import com.valbetor.jraf.conf.BimisConf;
import com.valbetor.jraf.db.ds.ProviderFactory;
import com.valbetor.jraf.util.FileUtil;
import com.valbetor.jraf.util.JsonUtil;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ReloadDataConfigServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;
	private Log log = new Log(ReloadDataConfigServlet.class);


	public void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		// GET is handled exactly like POST.
		doPost(req, resp);
	}

	public void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		reload(req,resp);
	}


	public void reload(HttpServletRequest req, HttpServletResponse resp){
		HashMap<String, String> returnData = new HashMap<String, String>();
		try {
			resp.setContentType("text/html; charset=GBK");
			String sloadDb = req.getParameter("loadDb");
			int loadDb = 0;
			if(!StringUtil.isNullOrEmpty(sloadDb)){
				// A non-numeric loadDb throws NumberFormatException, which the catch below turns
				// into a failure reply.
				loadDb = Integer.valueOf(sloadDb);
			}
			String defaultProviderClazz = BimisConf.getDataSourceProviderType();
			// Only the Proxool provider can be reloaded; any other configured provider is reported
			// back by its class name.
			if(!"com.valbetor.jraf.db.ds.ProxoolDataSource".equals(defaultProviderClazz)){
				returnData.put("msgCode","0");
				returnData.put("message","不支持的数据源配置方式"+defaultProviderClazz);
			}else{
				ProviderFactory.getInstance().setDefaultProviderClazz(defaultProviderClazz);
				// The reload happens before login, so re-authentication follows the new data
				// source.
				DBTool.reload(loadDb);
				login(req, resp);
				returnData.put("msgCode","1");
				returnData.put("message","重启成功");
			}
		} catch (Exception e) {
			log.logError(e.getMessage());
			returnData.put("msgCode","0");
			returnData.put("message","重启失败");
		}finally{
			try {
				String returnJson = JsonUtil.convertObject2Json(returnData);
				resp.getWriter().write(returnJson);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 重启后使用suncrs_config.properties中保存的登陆名和密码登陆管理库系统。
	 * @param req
	 * @param resp
	 * @throws IOException
	 */
	public void login(HttpServletRequest req,HttpServletResponse resp)throws IOException {
		Properties pro = PropertiesUtil.getPropertiesbyFileName(FileUtil.getHomePath()+ File.separator+ "suncrs_config.properties");

		if(pro != null){
			String getPassword = pro.getProperty("password");
			// Falls back to the "username" property when no initname has been stored.
			String initname = pro.getProperty("initname", pro.getProperty("username"));
			HttpSession session = req.getSession();
			session.setAttribute("usercode", initname);

			// The stored password is passed as is; loginConfigServlet saves it already encoded, so
			// it is not encoded again here.
			LoginActor.login(initname,getPassword);
		}
	}
}
