/*
 * Gates requests behind one shared password. `init` reads the login-page and login-action paths
 * from the filter's init parameters, and it decodes the password stored in
 * `suncrs_config.properties` under the home path. `doFilter` lets a request through if it targets
 * one of those two paths, or if its session holds a `password` attribute equal to the decoded
 * value. Any other request is redirected to the login page. The password is read once at `init`,
 * so a changed properties file only takes effect after the filter is initialised again.
 */
package com.valbetor.governor.filter;

import com.valbetor.jraf.util.FileUtil;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.PortalDES;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class SysConfigFilter implements Filter {
	private String showloginPath;   //显示登录页面访问路径
	private String dologinPath;		//登录请求访问路径
	/**
	 * Stays null when the properties file can't be read or decoded. No session value can then
	 * equal it, so only the two login paths pass.
	 */
	private String loginPassword;	//登录密码
	private Log log = new Log(SysConfigFilter.class);

	public void init(FilterConfig config) throws ServletException {
		showloginPath = config.getInitParameter("SHOW_LOGIN_PATH");
		dologinPath = config.getInitParameter("DO_LOGIN_PATH");
		String password = null;
		Properties pro = null;
		// Any failure while loading or decoding is only logged, so startup goes on without a
		// password.
		try {
			String path = FileUtil.getHomePath() + "suncrs_config.properties";
			BufferedInputStream in = new BufferedInputStream(new FileInputStream(path));
			pro = new Properties();
			pro.load(in);
			in.close();
			String pwd = pro.getProperty("password");
			password = PortalDES.decodeStr(pwd);
		} catch (Exception e) {
			log.logError(e.getMessage());
		}
		
		loginPassword = password;
		// Only the login-page path is required. A missing `DO_LOGIN_PATH` leaves `dologinPath`
		// null, and `equals(null)` below is simply false.
		if (showloginPath == null||showloginPath.equals("")||showloginPath.equals("null")) {
			throw new ServletException("登录页面配置出错...");
		}
	}

	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		try{
			HttpServletRequest httpReq = (HttpServletRequest)request;
			HttpServletResponse httpResp =(HttpServletResponse) response;
			// `getSession()` creates a session when none exists, so the attribute lookup below
			// always has a session to read.
			HttpSession session = httpReq.getSession();
			httpResp.setContentType("text/html");
			String servletPath = httpReq.getServletPath(); //获取请求访问路径
			if (servletPath.equals(showloginPath) || servletPath.equals(dologinPath)) {
				chain.doFilter(request, response);//显示登录页面&登陆请求的请求，请求通过
				return; 
			}
			String loginPas =  (String)session.getAttribute("password");
			if(loginPas !=null && loginPas.equals(loginPassword)){ 
				chain.doFilter(request, response);
				return;
			}
			httpResp.sendRedirect(showloginPath);

		}
		catch(Exception e){
			log.logError(e.getMessage());
			// Every failure, including one thrown further down the chain, is logged and rethrown
			// wrapped in a `ServletException`.
			throw new ServletException(e);
		}
		
	}

	public void destroy() {
		
	}

}
