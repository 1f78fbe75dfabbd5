/*
 * Routes every setup and monitoring request by its `flag` parameter. Without a flag, the request
 * goes to `LoginActor`: to test database settings when `testconnflag` is present, otherwise to
 * handle the login. With a flag, the session's `usercode` must be `sysadmin`, or the login page is
 * shown instead. Listing flags load task or subsystem beans into request attributes and forward to
 * a JSP. Execution flags run tasks through `TaskList` or `ProcedureCompile` and write their
 * messages to the response. The task list from a listing request is held in a static field for the
 * next execution request, so every user shares it.
 */
package com.valbetor.governor.initconfig;

import com.valbetor.governor.actor.InitConfigActor;
import com.valbetor.governor.actor.MonitorInfoActor;
import com.valbetor.governor.bean.SysBean;
import com.valbetor.governor.bean.TaskBean;
import com.valbetor.governor.data.DataInitActor;
import com.valbetor.governor.upgrade.bean.UpgradeMsg;
import com.valbetor.governor.upgrade.util.UpgradeHelper;
import com.valbetor.governor.util.ProcedureCompile;
import com.valbetor.governor.util.TaskList;
import com.valbetor.jraf.util.FileUtil;
import com.valbetor.jraf.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class GovernorServlet extends HttpServlet {
	
	private static final long serialVersionUID = 1L;
	private static final String  CONTENT_TYPE = "text/html; charset=GBK";
	/**
	 * Filled by the `dataSourceConfig` and `toplatformInit` branches and read by `datamodelInit`.
	 */
	private static List<TaskBean> taskBeanList=null;
	private static Log log = new Log(GovernorServlet.class.getName());
	/** 错误返回值系统错误 */
	public static final  String RESULT_SYSERROR="-9999";

	public GovernorServlet() {
		super();
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		// GET and POST requests are handled the same way.
		doPost(req, resp);
		
	}

	@Override
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		response.setContentType(CONTENT_TYPE);		
		PrintWriter out=null;
		List<UpgradeMsg> upgradeMsgList=new ArrayList<UpgradeMsg>();
		String createtable = "platform_create";
	    String datainit = "platform_init";
	    
		String testconnflag=request.getParameter("testconnflag");
		
	    String flag=request.getParameter("flag");
	    String subname = request.getParameter("subname");
	    String objv = request.getParameter("objv");
	    // `objv` is a comma-separated list; for example, `"a,b,c"` gives three entries. An absent
	    // or empty `objv` leaves `paras` null, and the task runners receive it as it is.
	    String[] paras = null;
	    if(null!=objv && !objv.equals("")){
	    	paras = objv.split(","); 		
	    }
	    if(flag==null){
	    	// Exactly one of these two branches runs, depending on whether `testconnflag` is
	    	// present.
	    	if (testconnflag!=null){
	    		LoginActor.dbConfigServlet(request, response, testconnflag);
	    	}
	    	if (testconnflag==null){
	    		LoginActor.loginConfigServlet(request, response);
	    	}
	    }else{
	    	//验证登录用户
	    	if(!validateIsLogin(request)){
	    		request.getRequestDispatcher("/governor/initlogin/config.jsp").forward(request, response);
	    		return;
	    	}
			try{
				// A flag that matches no branch returns an empty response.
				if (flag.equals("dataSourceConfig")){						
					taskBeanList = TaskList.ReadTaskXML(subname);
					request.setAttribute("taskBeanList", taskBeanList);
					request.getRequestDispatcher("/governor/initguide/datamodelInit.jsp").forward(request, response);
				}else if (flag.equals("datamodelInit")){
					out=response.getWriter();
					// Compiles the list stored by the most recent `dataSourceConfig` or
					// `toplatformInit` request.
					ProcedureCompile.compileProcedure(request,response, taskBeanList, paras, out);
					
				}else if (flag.equals("toplatformInit")){
					//平台初始化跳转
					taskBeanList = TaskList.getPlatformTaskBean(createtable, datainit, subname);
					request.setAttribute("taskBeanList", taskBeanList);
					request.getRequestDispatcher("/governor/initguide/platformInit.jsp").forward(request, response);					
					
				}else if (flag.equals("platforminit")){
					//平台初始化执行					
					out=response.getWriter();
					upgradeMsgList.clear();
					//写Config.xml
					String configPath=FileUtil.getHomePath() + "config.xml";
					TaskList.writerConfigXML(configPath);
					// Passes the fixed names `platform_create` and `platform_init` together with
					// the chosen subsystem and the selected entries.
					TaskList.execTask(createtable, datainit, subname,paras,upgradeMsgList);
					TaskList.messageReturn(upgradeMsgList,out);
					
				}else if (flag.equals("palttosubsysinit")){
					//跳转到子系统初始化页面
					List<SysBean> sysBeanList = TaskList.getSysCname();
					request.setAttribute("sysBeanList", sysBeanList);
					request.getRequestDispatcher("/governor/initguide/subsysInit.jsp").forward(request, response);	
					
				}else if (flag.equals("execsubsystask")){
					//执行子系统建表任务
					out=response.getWriter();
					upgradeMsgList.clear();
					TaskList.execTask(subname, paras, upgradeMsgList);
					TaskList.messageReturn(upgradeMsgList,out);
				}else if(flag.equals("tabsystask")){
					//datamodel TAB
					request.setAttribute("sysTaskBeanlist", TaskList.getSysTaskList(subname));
					request.getRequestDispatcher("/governor/initguide/commonInit.jsp").forward(request, response);	
				}else if(flag.equals("logout")){
					//登出系统
					HttpSession session = request.getSession(false);
					if (session != null) {
						// Logging out writes no body and doesn't redirect.
						session.invalidate();
					}
				}
				else if(flag.equals("openfile")){
					//系统各配置文件加载页面
					String path = FileUtil.getHomePath() 
						+ "initscripts" + File.separator + UpgradeHelper.getDBType().name()
						+ File.separator + subname + File.separator + request.getParameter("sqlpath");
					// Decodes the joined path, so a `sqlpath` of `"a%20b.sql"` becomes `"a
					// b.sql"`.
					path = URLDecoder.decode(path, "UTF-8");
					File file = new File(path);
					// Only a missing file gets a reply: one message holding `"-1"`. An existing
					// file gets no body from this branch.
					if(!file.exists()){			
						out=response.getWriter();
						upgradeMsgList.clear();
						UpgradeMsg msg=new UpgradeMsg();
						List<String> upgradeMsg=new ArrayList<String>();
						upgradeMsg.add("-1");
						msg.setUpgradeMsg(upgradeMsg);
						upgradeMsgList.add(msg);
						TaskList.messageReturn(upgradeMsgList,out);
					}
				}
				else if(flag.equals("initConfig")){
					//系统监控初始化
					InitConfigActor initActor = new InitConfigActor();
					String downLoad = request.getParameter("downLoad");
					// A `downLoad` value of `"downLoad"` sends the log file; anything else is
					// passed on to `InitConfigActor`.
					if("downLoad".equals(downLoad)){
						//下载日志
						initActor.logDownload(getServletContext(), request, response);
					}else{
						initActor.invokeServletMethod(request, response);
					}
					
				}
				else if(flag.equals("getSystemInfo")){
					//获得系统信息监控
					MonitorInfoActor miA = new MonitorInfoActor();
					miA.getServerInfos(request,response);
				}
				else if(flag.equals("initData")){//数据管理初始化监控
					DataInitActor dataInit = new DataInitActor();
					dataInit.invokeServlet(request, response);
				}
			}catch(Exception e){
				log.logError(e.getMessage());
				log.logError(e.getMessage());
				// Wraps the error so the container's error handling takes over for the failed
				// request.
				throw new ServletException(e);
			}
	    }

	}
	
	/**
	 * 验证用户是否登录
	 * @param request
	 */
	private boolean validateIsLogin(HttpServletRequest request){
		
		// `getSession()` creates a session if needed, so a first request simply finds no
		// `usercode`.
		Object obj = request.getSession().getAttribute("usercode");
		
		// Only the exact value `sysadmin` is accepted, so any other user code is sent to the login
		// page.
		if(null != obj && "sysadmin".equals(obj.toString())){
			return true;
		}
		return false;	
	}
}
