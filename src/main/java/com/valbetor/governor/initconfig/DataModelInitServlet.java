/*
 * Drives a page that initialises a database data model from script files. A request with flag `0`
 * reads the task list from `initconfig.xml` and forwards it to a JSP. A later request with flag
 * `1` runs those tasks and writes progress text straight to the response. Running the tasks first
 * installs the auto-compile entry procedure from its own script. Then, for each other task, it
 * either executes a table-creation script or passes procedure blocks to a MyBatis statement, and
 * checks `user_objects` for the object's status. The writer, the JDBC connection and the task list
 * are shared fields, and `service` is synchronized so only one request at a time uses them.
 */
package com.valbetor.governor.initconfig;

import com.valbetor.governor.bean.TaskBean;
import com.valbetor.governor.upgrade.bean.UpgradeMsg;
import com.valbetor.governor.upgrade.util.UpgradeHelper;
import com.valbetor.governor.util.LargeFileManager;
import com.valbetor.jraf.util.FileUtil;
import com.valbetor.jraf.util.JDomUtil;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.PortalDES;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

public class  DataModelInitServlet extends HttpServlet {


	private static final long serialVersionUID = 1L;
	/**
	 * Static, so every instance shares it. A flag `1` request runs whatever list the last flag `0`
	 * request stored.
	 */
	private static List<TaskBean> taskBeanList=null;
    /**
     * Assigned at the start of a flag `1` request, before anything else runs, because
     * `getConnection` and `compileProcedure` both write to it.
     */
    private PrintWriter out=null;
    /**
     * Opened lazily by `getConnection` and kept across requests until it is found closed.
     */
    private Connection conn=null;
    /**
     * File name only. `preCompileProcedure` resolves it inside the folder for the current database
     * type.
     */
    private String preCompileScript="Pro_Autocompile_Entry(自动化编译存储过程脚本).sql";
    	private static Log log = new Log(DataModelInitServlet.class);
	protected synchronized void service(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		String initOrExeFlag = request.getParameter("flag");
		// Flag values other than `"0"` and `"1"` do nothing and leave the response empty.
		if (initOrExeFlag.equals("0")){
			taskBeanList =   ReadTaskXML();
			request.setAttribute("taskBeanList", taskBeanList);
			request.getRequestDispatcher("/governor/initguide/datamodelInit.jsp").forward(request, response);
		}
		else if(initOrExeFlag.equals("1")){
			out=response.getWriter();
			compileProcedure(request,response);	
		}
	}		
	/**
	 * Finds the web root by cutting the home path at its `WEB-INF` segment. For example, a home
	 * path of `/app/WEB-INF/classes/` gives `/app/governor/initconfig/initconfig.xml`. Each
	 * `/configuration/datamodule/task` element then becomes a `TaskBean`. A `tasktype` of `"1"`
	 * gets the table-creation label and any other value gets the procedure-compile label;
	 * `autoCompileStoreProcedure` later compares against these labels. An unreadable document
	 * yields an empty list, and an XPath error is logged, also yielding an empty list.
	 */
	public static List<TaskBean> ReadTaskXML(){
		List<Element> taskList=new ArrayList<Element>();
		List<TaskBean> taskListBean=new ArrayList<TaskBean>();
		String initTaskXmlPath=FileUtil.getHomePath();		
		int index=initTaskXmlPath.indexOf(File.separator+"WEB-INF");
		initTaskXmlPath= initTaskXmlPath.substring(0, index)+File.separator+"governor"+File.separator+"initconfig"+File.separator+"initconfig.xml";
		Document document=JDomUtil.getDocument(new File(initTaskXmlPath));
		if (document!=null){
			JDomUtil jdomUtil=new JDomUtil(document);
			TaskBean taskBean=null;
			try{
			taskList=jdomUtil.getNodes("/configuration/datamodule/task");
			for (int i=0;i<taskList.size();i++){				
					taskBean=new TaskBean();
					taskBean.setTaskNo(taskList.get(i).getAttribute("taskno").getValue());
					if (taskList.get(i).getAttribute("tasktype").getValue().equals("1"))
						taskBean.setTaskType("执行建表语句");
					else
						taskBean.setTaskType("编译存储过程");
					taskBean.setTaskName(taskList.get(i).getAttribute("taskname").getValue());
					taskBean.setTaskDesc(taskList.get(i).getAttribute("taskdesc").getValue());
					taskBean.setObjectname(taskList.get(i).getAttribute("objectname").getValue());
					taskListBean.add(taskBean);
			}}
			catch(JDOMException e){
				log.logError(e.getMessage());
			}
		}
		return taskListBean;				
	}
	/**
	 * Needs `taskBeanList` from an earlier flag `0` request. When a connection opens, the entry
	 * procedure is compiled first. After that, every task whose object name isn't
	 * `Pro_Autocompile_Entry` runs, since that one was just handled. Each step's `UpgradeMsg` is
	 * kept in run order.
	 */
	public void compileProcedure(HttpServletRequest request,HttpServletResponse response){		
	    List<UpgradeMsg> upgradeMsgList=new ArrayList<UpgradeMsg>();					     
	  	if (getConnection()!=null){	
	  		 UpgradeMsg preupgradeMsg=preCompileProcedure(getConnection(), preCompileScript);
	  		 upgradeMsgList.add(preupgradeMsg);
			 for (int i=0;i<taskBeanList.size();i++){
				String taskName = taskBeanList.get(i).getTaskName();
				String taskType =  taskBeanList.get(i).getTaskType();
				String object_name = taskBeanList.get(i).getObjectname();
				if (!object_name.equals("Pro_Autocompile_Entry")){
					UpgradeMsg  autoupgrademsg=autoCompileStoreProcedure(taskName,taskType,object_name);
					upgradeMsgList.add(autoupgrademsg);
				}
			}// end for	
		}

		// For each step, its progress lines are written before its error lines. If no connection
		// could be opened, the list is empty and nothing is written.
		for (int i=0;i<upgradeMsgList.size();i++){
			List<String> list=upgradeMsgList.get(i).getUpgradeMsg();
			for (int j=0;j<list.size();j++){
				out.append(list.get(j));
			}
			List<String> errorlist=upgradeMsgList.get(i).getErrorMsg();
			if(errorlist!=null && errorlist.size()>0){
				for (int k=0;k<errorlist.size();k++){
					out.append(errorlist.get(k));
				}
			}
		}
	}	
	
	/**
	 * Reads the whole script as UTF-8 and splits it into statements. It runs them as one JDBC
	 * batch on the shared connection, then reports whether `PRO_AUTOCOMPILE_ENTRY` is `VALID` in
	 * `user_objects`.
	 */
	public UpgradeMsg preCompileProcedure(Connection conn,String preSqlFileName){

		
    	String proName = "PRO_AUTOCOMPILE_ENTRY";
 		// The script sits under `initscripts/<database type name>/` beside the web root. The web
 		// root is found the same way as in `ReadTaskXML`.
 		String preCompileScript=FileUtil.getHomePath();		
 		int index=preCompileScript.indexOf(File.separator+"WEB-INF");
     	preCompileScript=preCompileScript.substring(0, index) + File.separator+"governor"+File.separator+
     				"initconfig"+File.separator+"initscripts"+File.separator + UpgradeHelper.getDBType().name()+File.separator+preSqlFileName; 		
		List<String> sqlList=new ArrayList<String>(); 	
		UpgradeMsg msg=new UpgradeMsg();
		List<String> upgradeMsg=new ArrayList<String>();
		List<String> errorMsg=new ArrayList<String>();   				
	 try{    				
			Reader sqlFileIn = new InputStreamReader(new FileInputStream(preCompileScript), "UTF-8"); 
			StringBuffer sqlSb = new StringBuffer(); 
			char[] buff = new char[1024]; 							
			int charsRead = 0; 
			while ((charsRead = sqlFileIn.read(buff)) != -1) { 
				sqlSb.append(buff, 0, charsRead); 
			} 
			sqlFileIn.close();
			// Splits on a semicolon, optional whitespace and a line break. For example,
			// `"A;\r\nB;\n"` gives `"A"` and `"B"`. A semicolon inside a line stays in its
			// statement, and a last statement with no line break after it keeps its semicolon.
			String  []sqlArr =sqlSb.toString().split("(;\\s*\\r\\n)|(;\\s*\\n)");
			for(int i=0;i<sqlArr.length;i++){
					String sql=sqlArr[i];

					// Empty pieces are dropped, but whitespace-only pieces still pass this check.
					if  (!sql.equals("")){
						sqlList.add(sql );
					}
			}
			Statement smt=getConnection().createStatement();
			PreparedStatement preparedStatement = null;
			for (String sql : sqlList) {   
				smt.addBatch(sql);   				
			}
			smt.executeBatch();
			smt.close();
			// `"||"` opens this step's result lines. The failure path below uses the same prefix.
			upgradeMsg.add("||");    				
			preparedStatement = getConnection().prepareStatement("select object_name,object_type,status from user_objects where object_type in ('PROCEDURE','PACKAGE','PACKAGE BODY') and object_name =?"); 
			preparedStatement.setString(1, proName);
			ResultSet rs=preparedStatement.executeQuery();
			// Only `PROCEDURE` rows add a message, so if the procedure is absent nothing follows
			// the `"||"`.
			while(rs.next())
			{
				if (rs.getString("object_type").equals("PROCEDURE"))
				
				{
					if (rs.getString("status").equals("VALID")){
				
						upgradeMsg.add(rs.getString("object_name") + "编译成功\n");
				   	}
					else{
						upgradeMsg.add(rs.getString("object_name") + "编译失败\n");
					}	
				}	
			}
	 	if(smt!=null){
	 		smt.close();
	 	}
			if(preparedStatement!=null){
			preparedStatement.close();
			}
			if (rs!=null){
			rs.close();
			}
			
		} 	
		catch(Exception ex){
			// Any failure, from a missing script to a rejected batch statement, adds a failure
			// line and the exception text.
			upgradeMsg.add("||编译失败\n");
			errorMsg.add(ex.toString());
		}
	  msg.setErrorMsg(errorMsg);
	  msg.setUpgradeMsg(upgradeMsg);
	  return msg;
}
	
	/**
	 * Builds a new connection only when none exists or the last one is closed. It reads
	 * `proxool-config.xml` for the driver URL and class, then takes the second and third driver
	 * properties as the user name and the encoded password. The success line is written to `out`,
	 * so `out` must be set before the first call. Failures are only logged, so callers can receive
	 * null.
	 */
	public Connection getConnection(){
		try
		{		 
			if (conn==null || conn.isClosed()) {
				try { 						
					String configfilename=FileUtil.getHomePath()+ "proxool-config.xml";
					Document xmldoc=JDomUtil.getDocumentByFile(configfilename);	
					JDomUtil jdomUtil=new JDomUtil(xmldoc);					
					String url=jdomUtil.getSingleNodeString("/proxool-config/proxool/driver-url");
					String dbDriver=jdomUtil.getSingleNodeString("/proxool-config/proxool/driver-class");
					String username=jdomUtil.getSingleNodeString("/proxool-config/proxool/driver-properties/property[2]/@value");
					String password=jdomUtil.getSingleNodeString("/proxool-config/proxool/driver-properties/property[3]/@value");
					// Loads the driver class so that `DriverManager` can find it for the URL.
					Class.forName(dbDriver);
					conn = DriverManager.getConnection(url, username, PortalDES.decodeStr(password));				
					out.println("连接成功");
				} catch(ClassNotFoundException e) {
					log.logError(e.getMessage());
				}catch(JDOMException e){
					log.logError(e.getMessage());		     	
				}
				catch(Exception e){
					log.logError(e.getMessage());
				}
	   
					}
					 } catch (SQLException e) {
						 log.logError(e.getMessage());
		} 
	    return conn;
	}
	/**
	 * Builds a new `SqlSessionFactory` from `mybatis.config.xml` on each call. It opens the
	 * session over the shared JDBC connection, so MyBatis statements and the status queries use
	 * one connection. Returns null when the config file is missing.
	 */
	public SqlSession getMyBatisSession( ){
		
		InputStream inStream = null;
		try {		
			SqlSessionFactoryBuilder builder = new SqlSessionFactoryBuilder(); 
			SqlSessionFactory sqlSessionFactory = null;
			String myBatisConXml=FileUtil.getHomePath() + "mybatis.config.xml";
			inStream = new FileInputStream(new File(myBatisConXml));
			sqlSessionFactory = builder.build(inStream);  
			return sqlSessionFactory.openSession(getConnection());
		} catch (FileNotFoundException e) {
			log.logError(e.getMessage());
			return null;
		}			 	
	}
	
	/**
	 * Runs one task. `scriptFileName` receives the task name, which names the script inside the
	 * database-type folder. Table tasks hand the whole file to `UpgradeHelper`. Procedure tasks
	 * compile the file block by block, then read the object's status back from `user_objects`.
	 */
	public  UpgradeMsg autoCompileStoreProcedure( String scriptFileName, String taskType, String object_name) {
		boolean invalidflag = false;
		boolean otherflag = false;		
		 UpgradeMsg msg=new UpgradeMsg();
		 List<String> upgradeMsg=new ArrayList<String>();
		 List<String> errorMsg=new ArrayList<String>(); 	
		SqlSession sqs = getMyBatisSession();
		String scriptPath=FileUtil.getHomePath();		
		int index=scriptPath.indexOf(File.separator+"WEB-INF");
		scriptPath=scriptPath.substring(0, index) + File.separator+"governor"+File.separator+"initconfig"
				+File.separator+"initscripts"+File.separator + UpgradeHelper.getDBType().name()+File.separator+scriptFileName;
		File scriptFile = new File(scriptPath);
		// Matches the label that `ReadTaskXML` gives to `tasktype` `"1"`.
		if(taskType.equals("执行建表语句")){
			try{
				UpgradeHelper.ExecuteSQLScriptfile(getConnection(), scriptPath);				 
				upgradeMsg.add("||建表成功");
				msg.setUpgradeMsg(upgradeMsg);	
			}
			catch (Exception e){
				errorMsg.add(e.toString());					
			}
			msg.setErrorMsg(errorMsg);			 
		}
		else{		   
			BufferedReader bf = LargeFileManager.readFileByLine(scriptFile);
			StringBuilder sb = new StringBuilder();
			String line = null;
			// A line that is exactly `"/"` closes one block of source.
			Pattern p = Pattern.compile("^/$");
			Matcher matcher = null;
			try {
				while ((line = bf.readLine()) != null) {
					// Empty lines are skipped, so they are also left out of the compiled source.
					if (!line.equals("")) {
						matcher = p.matcher(line);
						if (matcher.find()) {
							// a line holding only "/" ends one procedure block
							Map para = new HashMap();
							para.put("proc_code", sb.toString());
							// Each block, for example a procedure's lines up to its `END;`, is
							// passed as `proc_code` to `SunCrsProcCompileEntry`. The statement's
							// result isn't read.
							sqs.selectOne("SunCrsProcCompileEntry", para);	
							sb = new StringBuilder();
						}		
						else	
						sb.append(line).append("\n");
					}
				}			
				upgradeMsg.add("||");   
				getConnection().createStatement();
				PreparedStatement preparedStatement = null;
				preparedStatement = getConnection().prepareStatement("select object_name,object_type,status from user_objects where object_type in ('PROCEDURE','PACKAGE','PACKAGE BODY') and object_name =?"); 
				// Upper-cased because `user_objects` holds unquoted names in upper case.
				preparedStatement.setString(1,object_name.toUpperCase());
				ResultSet rs=preparedStatement.executeQuery();
				while(rs.next())
				{
					// `PROCEDURE` rows and rows of other types report their own status and set
					// `otherflag`. `PACKAGE` and `PACKAGE BODY` rows only raise `invalidflag` when
					// they are `INVALID`, and get one summary line below.
					if (rs.getString("object_type").equals("PROCEDURE"))
					
					{
						otherflag = true;
						if (rs.getString("status").equals("VALID")){
					
							upgradeMsg.add(rs.getString("object_name") + "编译成功\n");
					   	}
						else{
							upgradeMsg.add(rs.getString("object_name") + "编译失败\n");
						}	
					}	
					else if (rs.getString("object_type").equals("PACKAGE")){
		            	if (rs.getString("status").equals("INVALID")){
		            		invalidflag = true;
		            	}
	            	}
					else if (rs.getString("object_type").equals("PACKAGE BODY")){
						if (rs.getString("status").equals("INVALID")){
		            		invalidflag = true;
		            	}
	            	}
					else{
						otherflag = true;
						if (rs.getString("status").equals("VALID")){
					
							upgradeMsg.add(rs.getString("object_name") + "  编译成功\n");
					   	}
						else{
							upgradeMsg.add(rs.getString("object_name") + "  编译失败\n");
						}
					}
				}
				if(preparedStatement!=null){
					preparedStatement.close();
				}
				if (rs!=null){
					rs.close();
				}
				
				// `otherflag` stays false only when every row is a package spec or body, or when
				// there are no rows. For example, a `VALID` spec with an `INVALID` body reports
				// one failure line, while two `VALID` rows, or no rows at all, report one success
				// line.
				if (invalidflag && !otherflag){
					upgradeMsg.add(object_name.toUpperCase() + "  编译失败\n");
				}	
				if (!invalidflag && !otherflag){
					upgradeMsg.add(object_name.toUpperCase() + "  编译成功\n");
				}	
			    msg.setUpgradeMsg(upgradeMsg);
			} catch (Exception e) {
			  // Any read, compile or query error records a failure line together with the
			  // exception text.
			  upgradeMsg.add("||编译失败");
			  errorMsg.add(e.toString());
			  msg.setUpgradeMsg(upgradeMsg);
			  msg.setErrorMsg(errorMsg);
			}
		}					
	  return msg;				       
	  }
}
