/*
 * Handles governor login against a properties file in the home path rather than a user table.
 * login checks the request parameters and MD5-hashes the password. On first login it stores the
 * credentials in the file; otherwise it compares them with the stored ones. It then installs a
 * fixed administrator BimisUser through Authenticator and forwards to the guide or index page.
 * isFirstLogin, isLogin and gotoLoginPage read the same file through getProperties, so the
 * "isFirstLogin" flag written by login decides later paths.
 */
package com.valbetor.governor.login;

import com.valbetor.funcpub.util.SysConstants;
import com.valbetor.jraf.security.Authenticator;
import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.services.BimisUser;
import com.valbetor.jraf.util.Crypto;
import com.valbetor.jraf.util.FileUtil;
import com.valbetor.jraf.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * governor登录类
 */
public class LoginGovernor {

	/**
	 * 登录页面
	 */
	private static final  String LOGIN_PAGE = "/governor/login/governor_login.jsp"; 
	/**
	 * 首页
	 */
	private static final  String INDEX_PAGE = "/jui/index_governor.jsp";
	/**
	 * 配置向导页面
	 */
	private static final  String GUIDE_PAGE = "/governor/config/guide.jsp";
	/**
	 * 配置文件
	 */
	private static final String properties = "suncrs_config.properties";
	
	/**
	 * 登录
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public static void login(HttpServletRequest request ,HttpServletResponse response)throws Exception{
		
		String password = request.getParameter("password");
		String username = request.getParameter("username");

		if (StringUtil.isNullOrEmpty(username) || StringUtil.isNullOrEmpty(password)) {
			gotoLoginPage(request, response, "用户名、密码不能为空。");
			return;
		}
		// From here on only the MD5 hash is stored and compared, never the plain text.
		password = Crypto.encodeMD5(password);
		String forwardPage = INDEX_PAGE;
		boolean isFirstLogin = isFirstLogin();
		if(isFirstLogin){
			forwardPage = GUIDE_PAGE;
			// If the file is missing, the guide page is still shown but nothing is saved, so the
			// flag stays "1" and the next login counts as first again.
			File file = new File(FileUtil.getHomePath() + properties);
			if(file.exists()){
				Properties p = new Properties();
				FileInputStream fis = new FileInputStream(file);
				p.load(fis);
				fis.close();
				// Writing "0" sends later logins down the comparison branch below.
				p.setProperty("isFirstLogin", "0");
				p.setProperty("username", username);
				p.setProperty("password", password);
				
				FileOutputStream fos = new FileOutputStream(FileUtil.getHomePath() + properties);
				p.store(fos, "update idFirstLogin,add password,add initname");
				fos.close();
			}
		}else{
			File file = new File(FileUtil.getHomePath() + properties);
			if(file.exists()){
				Properties p = new Properties();
				FileInputStream fis = new FileInputStream(file);
				p.load(fis);
				fis.close();
				String username_p = p.getProperty("username");
				String password_p = p.getProperty("password");
				// A missing or empty stored value skips that check, so any input passes for that
				// field.
				if(!StringUtil.isNullOrEmpty(username_p)){
					if(!username.equals(username_p)){
						gotoLoginPage(request, response, "用户名或密码错误。");
						return;
					}
				}
				if(!StringUtil.isNullOrEmpty(password_p)){
					if(!password.equals(password_p)){
						gotoLoginPage(request, response, "用户名或密码错误。");
						return;
					}
				}
			}
		}
		
		//设置用户认证信息
		BimisUser bu =  new BimisUser();
		// Every successful login builds the same user apart from usercode and password.
		bu.setDeptMent(0);//部门 0
		bu.setDisable("0");//是否有效 0
		bu.setMenuType("1");//菜单类型 1
		bu.setPagesize(10);//分页 10
		bu.setPlainPassword(password);//密码
		bu.setTelephone("13800000000");
		bu.setUserCode(username);
		
		bu.setUserID(99999);
		bu.setUserName("超级管理员");
		bu.setCorpcode(SysConstants.DEFAULT_CORPCORD);//公司代码
		UserAuthenticator ua = new UserAuthenticator(bu, password);
		// Installed before the forward so the target page runs with this authenticator.
		Authenticator.setAuthenticator(ua);
		
		request.getRequestDispatcher(forwardPage).forward(request, response);
	}

	/**
	 * 判断是否首次登录
	 */
	public static boolean isFirstLogin()throws Exception{
		// A missing file or key defaults to "1", meaning first login.
		String isFirstLogin = getProperties("isFirstLogin","1");
		if("1".equals(isFirstLogin.trim())){
			return true;
		}
		return false;
	}
	
	/**
	 * 判断用户是否登录
	 * @param request
	 * @return
	 * @throws Exception
	 */
	public static boolean isLogin(HttpServletRequest request)throws Exception{
		// Compares the session attribute "usercode" with the stored username, or with "sysadmin"
		// when none is stored.
		Object obj = request.getSession().getAttribute("usercode");
		if(null != obj){
			String username = getProperties("username","sysadmin");
			if(username.equals(obj.toString())){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 到登录页面
	 * @param request
	 * @param response
	 */
	public static void gotoLoginPage(HttpServletRequest request ,HttpServletResponse response,String msg)throws Exception{
		boolean isFirstLogin = isFirstLogin();
		request.setAttribute("isFirstLogin", isFirstLogin);
		if(!StringUtil.isNullOrEmpty(msg)){
			request.setAttribute("msg", msg);
		}
		request.getRequestDispatcher(LoginGovernor.LOGIN_PAGE).forward(request, response);
	}
	
	private static String getProperties(String key,String dValue)throws Exception{
		File file = new File(FileUtil.getHomePath() + properties);
		if(file.exists()){
			Properties p = new Properties();
			FileInputStream fis = new FileInputStream(file);
			p.load(fis);
			fis.close();
			String value = p.getProperty(key);
			// Empty values count as absent, so dValue is returned.
			if(!StringUtil.isNullOrEmpty(value)){
				return value;
			}
		}
		return dValue;
	}
}
