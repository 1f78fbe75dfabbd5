/*
 * Reads task definitions from <subname>_initconfig.xml under the home initscripts directory into
 * TaskBean lists and runs the tasks the caller selected by task number. Both execTask overloads
 * dispatch on the tasktype text through TaskType: compile_proc goes to compileProc, create_table
 * and init_data go to execTableScript, and other types do nothing. Each executed task appends one
 * UpgradeMsg to the caller's list with status codes and error text: 0 for a missing script, 1 or
 * -1 for a compile, 2 or -2 for a table script, 3 or -3 for a data script. messageReturn writes
 * that list out. Script files are found through getPath under a directory named after the database
 * type.
 */
package com.valbetor.governor.util;

import com.valbetor.governor.bean.SysBean;
import com.valbetor.governor.bean.TaskBean;
import com.valbetor.governor.upgrade.bean.UpgradeMsg;
import com.valbetor.governor.upgrade.util.UpgradeHelper;
import com.valbetor.jraf.util.FileUtil;
import com.valbetor.jraf.util.JDomUtil;
import com.valbetor.jraf.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.ibatis.session.SqlSession;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * 系统的初始化解析XML、执行任务类
 */
public class TaskList {
	private static Log log = new Log(TaskList.class);

	/**
	 * 获得系统的初始化XML文件地址
	 * @param subname
	 * @return
	 */
	public static String getInitConfigPath(String subname)
	{
        // For subname crm this gives the home path, then initscripts, then crm_initconfig.xml; no
        // separator is inserted between the home path and initscripts.
        return FileUtil.getHomePath() + "initscripts" + File.separator + subname + "_initconfig.xml";
	}
	
	/**
	 * 解析XML文件
	 * @param subname
	 */
	public static List<TaskBean> ReadTaskXML(String subname) {
		List<Element> taskList = new ArrayList<Element>();
		List<TaskBean> taskListBean = new ArrayList<TaskBean>();
        String initTaskXmlPath = getInitConfigPath(subname);  
		Document document = JDomUtil.getDocument(new File(initTaskXmlPath));

        // When getDocument gives null, the method returns an empty list.
        if (document != null) {
            JDomUtil jdomUtil = new JDomUtil(document);
            TaskBean taskBean = null;
            try {
                // Only task elements under datamodule are read here; platform tasks come from
                // getPlatformTaskBean and subsystem tasks from getSysTaskList.
                taskList = jdomUtil.getNodes("/configuration/datamodule/task");
                for (int i = 0; i < taskList.size(); i++) {                	
                    taskBean = new TaskBean();
                    taskBean.setTaskNo(taskList.get(i).getAttribute("taskno").getValue());
                    // A label is stored instead of the raw tasktype. create_table becomes the
                    // table-creation label, and every other value, including init_data, becomes
                    // the procedure-compile label.
                    if (taskList.get(i).getAttribute("tasktype").getValue().equals("create_table")) {
                        taskBean.setTaskType("执行建表语句");
                    } else {
                        taskBean.setTaskType("编译存储过程");
                    }
                    taskBean.setTaskName(taskList.get(i).getAttribute("taskname").getValue());
                    taskBean.setTaskDesc(taskList.get(i).getAttribute("taskdesc").getValue());
                	taskBean.setObjectname(taskList.get(i).getAttribute("objectname").getValue());
                	String filepath = taskList.get(i).getAttribute("filepath").getValue();
                	// An empty filepath is stored as null, so absent and empty paths look the same
                	// to later code; the other readers apply the same rule.
                	if(filepath != null&& !filepath.isEmpty())
                		taskBean.setFilePath(filepath);
                	else
                		taskBean.setFilePath(null);
                	
                	taskListBean.add(taskBean);
                }
            } catch (JDOMException e) {
            	// A JDOMException from the XPath lookup is only logged, and the beans built before
            	// it are returned.
            	log.logError(e.getMessage());
            }	
        }
		return taskListBean;	
	}
	/**
	 * xml写值
	 * @param configPath
	 * @return
	 */
	public static boolean writerConfigXML(String configPath){
		 Map<String, String> valueMaps = new HashMap<String, String>();
		 valueMaps.put("/config/bimisconfig/jsp/@encoding", 
   				  "gb2312");
		 // Sets the encoding attribute of /config/bimisconfig/jsp to gb2312 in the given file and
		 // returns FileHelper.writerXML's result.
		 return FileHelper.writerXML(configPath, valueMaps);
	 }
	
	/**
	 * 执行平台管理和数据初始化
	 * @param createtable
	 */
	public static void execTask(String createtable, String datainit, String subname, String[] paras,List<UpgradeMsg> upgradeMsgList)
	{
		
		List<TaskBean> taskBeanList = new ArrayList<TaskBean>();
		
		// getPlatformTaskBean returns one bean per platform task element, matched or not, so this
		// loop can also meet beans whose setters never ran.
		taskBeanList = getPlatformTaskBean(createtable,datainit,subname);
		
		if(taskBeanList != null && taskBeanList.size() > 0)
		{
			for(int j = 0 ;j<taskBeanList.size();j++)
			{
				// A null paras selects nothing. Selected tasks run in the order they appear in the
				// XML, not the order of paras.
				if(paras!=null)
				{
					if(isHave(paras,taskBeanList.get(j).getTaskNo()))
					{
						TaskBean tbean = taskBeanList.get(j);
						
						// Beans with an empty task name are skipped before the type lookup.
						if(tbean.getTaskName().equals(""))
						{
							continue;
						}
						// valueOf needs the raw tasktype to equal a constant name exactly, such as
						// create_table. Any other text throws IllegalArgumentException out of this
						// method, so the remaining tasks do not run. register_hbm, moduleservice
						// and register_mybatis reach default and do nothing.
						TaskType type = TaskType.valueOf(tbean.getTaskType()) ;
						switch(type)
						{
							case compile_proc:
								compileProc(tbean.getTaskName(),tbean.getObjectname(),subname,upgradeMsgList);
								break;
							case create_table:
								// Platform table tasks pass their type explicitly, so they report
								// 2 on success or -2 on failure.
								execTableScript(tbean.getTaskName(),subname,upgradeMsgList,"create_table");
								break;							
							case init_data:
								execTableScript(tbean.getTaskName(),subname,upgradeMsgList,"init_data");
								break;	
							default:
								break;
						}
					}
				}
			}
		}
	}
	/**
	 * 判断paras中是否包含taskno(选择页面可以选择前台的任务)
	 * @param strs
	 * @param s
	 * @return
	 */
	public static boolean isHave(String[] strs, String s) {
		// Exact, case-sensitive comparison; a null s gives false.
		for (int i = 0; i < strs.length; i++) {
			if (strs[i].equals(s))
				return true;
		}
		return false;
	}

	
	/**
	 * 获取平台管理和数据初始化的taskbean
	 * @param createtable
	 * @param datainit
	 * @param subname
	 * @return
	 */
	public static List<TaskBean> getPlatformTaskBean(String createtable, String datainit, String subname)
	{
		
		TaskBean tb = null;
		List<TaskBean> taskBeanList = new ArrayList<TaskBean>();
		List<Element> taskList = new ArrayList<Element>();
		
        String initTaskXmlPath = getInitConfigPath(subname);  
		Document  document = JDomUtil.getDocument(new File(initTaskXmlPath));
		
		JDomUtil jdomUtil = new JDomUtil(document);
		try {
			taskList = jdomUtil.getNodes("/configuration/platform/task");
			for(int i=0;i<taskList.size();i++)
			{
				tb = new TaskBean();
				// An element qualifies only if it has no exectype attribute and its objectname
				// equals createtable. The datainit block below uses the same test; if both names
				// match one element, the second block sets the same values again.
				if(taskList.get(i).getAttribute("exectype")==null && taskList.get(i).getAttribute("objectname").getValue().equals(createtable))
				{
					tb.setTaskName(taskList.get(i).getAttribute("taskname").getValue());
					tb.setTaskNo(taskList.get(i).getAttribute("taskno").getValue());
					tb.setTaskType(taskList.get(i).getAttribute("tasktype").getValue());
					tb.setTaskDesc(taskList.get(i).getAttribute("taskdesc").getValue());
					tb.setObjectname(taskList.get(i).getAttribute("objectname").getValue());
                	String filepath = taskList.get(i).getAttribute("filepath").getValue();
                	if(filepath != null&& !filepath.isEmpty())
                		tb.setFilePath(filepath);
                	else
                		tb.setFilePath(null);
				}
				if(taskList.get(i).getAttribute("exectype")==null && taskList.get(i).getAttribute("objectname").getValue().equals(datainit))
				{
					tb.setTaskName(taskList.get(i).getAttribute("taskname").getValue());
					tb.setTaskNo(taskList.get(i).getAttribute("taskno").getValue());
					tb.setTaskType(taskList.get(i).getAttribute("tasktype").getValue());
					tb.setTaskDesc(taskList.get(i).getAttribute("taskdesc").getValue());
					tb.setFilePath(taskList.get(i).getAttribute("filepath").getValue());
					tb.setObjectname(taskList.get(i).getAttribute("objectname").getValue());
                	String filepath = taskList.get(i).getAttribute("filepath").getValue();
                	if(filepath != null&& !filepath.isEmpty())
                		tb.setFilePath(filepath);
                	else
                		tb.setFilePath(null);
				}
				
				if(!tb.getTaskName().equals(""))
				{
				}
				
				// A bean is added for every platform element, including elements matched by
				// neither block.
				taskBeanList.add(tb);
			}
		} catch (JDOMException e) {
			log.logError(e.getMessage());
		}
		return taskBeanList;
	}

	/**
	 * 获取所有的子系统名称
	 * @return
	 */
	public static List<SysBean> getSysCname()
	{
		List<SysBean> sysBeanList = new ArrayList<SysBean>();
		try {
			String subInitFile = FileUtil.getHomePath() + "initscripts";
			File file = new File(subInitFile);
			
			// If initscripts is missing or is not a directory, an empty list is returned.
			if(file.isDirectory())
			{
				List<String> nameList = new ArrayList<String>();
				String[] filelist = file.list();
				for(int i=0;i<filelist.length;i++)
				{
					File Ifile = new File(subInitFile+"/"+filelist[i]);
					String filename = Ifile.getName();
					// Files containing governor or pcmc are left out. The subsystem name is the
					// text before the first underscore, so crm_initconfig.xml yields crm; another
					// file such as crm_other.xml would add crm a second time.
					if(filename.endsWith(".xml")&&(!filename.contains("governor"))&&(!filename.contains("pcmc")))
					{
						String[] filenames = filename.split("_");
						nameList.add(filenames[0]);
					}
				}
				
				if(nameList != null && nameList.size()>0)
				{
					SysBean sb = null;
					for(String subname : nameList)
					{
						sb = new SysBean();
						
				        // The prefix is turned back into <name>_initconfig.xml, so a listed file
				        // is used only for its prefix.
				        String initTaskXmlPath = getInitConfigPath(subname);  
		                Document document = JDomUtil.getDocument(new File(initTaskXmlPath));
		                JDomUtil jdomUtil = new JDomUtil(document);
		                
		                // Only the node at /configuration/subsys/sys supplies name and cnname.
		                sb.setName(jdomUtil.getSingleNodeString("/configuration/subsys/sys/@name"));
		                sb.setCnname(jdomUtil.getSingleNodeString("/configuration/subsys/sys/@cnname"));
		                
		                sysBeanList.add(sb);
					}
				}
				
			}
		} catch (JDOMException e) {
			log.logError(e.getMessage());
		}
		return sysBeanList;
	}
	/**
	 * 返回子系统的配置任务列表
	 * @param subname
	 * @return
	 */
	public static List<TaskBean> getSysTaskList(String subname)
	{
	    // A non-validating SAX parse of the same config file. getAttributeValue below gives null
	    // for a missing attribute, which makes the filepath null check meaningful.
	    SAXBuilder builder = new SAXBuilder(false);
	    Document saxdoc = null;
	    List<TaskBean> taskbeanlist = new ArrayList<TaskBean>();
        try {
        	saxdoc = builder.build(TaskList.getInitConfigPath(subname));
            /**
             * 获取子系统节点
             */
            List<Element> systasklist = null;
            List<Element> tasklist = null;	
            	  
            // The children of subsys are compared by their name attribute; every child whose name
            // equals subname contributes its tasks.
            systasklist =  saxdoc.getRootElement().getChild("subsys").getChildren();
            taskbeanlist = new ArrayList<TaskBean>();
            for(int i=0;i<systasklist.size();i++)
            {
            	/**
            	 * 获取指定的子系统任务列表
            	 */
            	if(systasklist.get(i).getAttributeValue("name").equals(subname))
            	{
                    tasklist = systasklist.get(i).getChildren();
                    for(int j=0;j<tasklist.size();j++)
                    {
                    	TaskBean tb = new TaskBean();
                    	// register_hbm tasks are left out entirely; other types are kept even when
                    	// TaskType has no handler for them.
                    	if(!tasklist.get(j).getAttributeValue("tasktype").equals("register_hbm"))
                    	{
                        	tb.setTaskNo(tasklist.get(j).getAttributeValue("taskno"));
                        	tb.setTaskType(tasklist.get(j).getAttributeValue("tasktype"));
                        	tb.setTaskName(tasklist.get(j).getAttributeValue("taskname"));
                        	tb.setObjectname(tasklist.get(j).getAttributeValue("objectname"));
                        	tb.setTaskDesc(tasklist.get(j).getAttributeValue("taskdesc"));
                        	// exectype is copied only when the attribute is present.
                        	if(tasklist.get(j).getAttribute("exectype")!=null)
                        	{
                        		tb.setExectype(tasklist.get(j).getAttributeValue("exectype"));
                        	}
                        	String filepath = tasklist.get(j).getAttributeValue("filepath");
                        	if(filepath != null&& !filepath.isEmpty())
                        		tb.setFilePath(filepath);
                        	else
                        		tb.setFilePath(null);
                        	taskbeanlist.add(tb);
                    	}
                    }
            	}
            }
		} catch (JDOMException e) {
			// On a parse or read error, the list built so far is returned.
			log.logError(e.getMessage());
		} catch (IOException e) {
			log.logError(e.getMessage());
		}     
		return taskbeanlist;
	}

	/**
	 * 任务单的执行状态信息
	 */
	public static void messageReturn(List<UpgradeMsg> upgradeMsgList,PrintWriter out)
	{
		
		// For each message, its status lines are written before its error lines, with no separator
		// added. Only compileProc's success codes end in a newline.
		if(upgradeMsgList!=null && upgradeMsgList.size()>0)
		{
			for(int i=0;i<upgradeMsgList.size();i++)
			{
				List<String> list = upgradeMsgList.get(i).getUpgradeMsg();
				for(int j=0;j<list.size();j++)
				{
					out.append(list.get(j));
				}
				List<String> errorlist = upgradeMsgList.get(i).getErrorMsg();
				if(errorlist!=null && errorlist.size()>0)
				{
					for(int k=0;k<errorlist.size();k++)
					{
						out.append(errorlist.get(k));
					}
				}
				
			}
		}
	}

	/**
	 * 执行业务模块的任务列表
	 * @param subname
	 * @param paras
	 * @param upgradeMsgList
	 */
	public static void execTask(String subname,String[] paras,List<UpgradeMsg> upgradeMsgList)
	{
	    // Unlike the platform overload, no empty-name check is made. create_table uses the
	    // three-argument execTableScript, which always reports 2 or -2.
	    List<TaskBean> subtaskList = TaskList.getSysTaskList(subname);
	    for(int i=0;i<subtaskList.size();i++)
	    {
				if(paras!=null)
				{
					if(isHave(paras,subtaskList.get(i).getTaskNo()))
					{
						TaskBean tb = subtaskList.get(i);
						TaskType type = TaskType.valueOf(tb.getTaskType()) ;
						switch(type)
						{
							case compile_proc:
								compileProc(tb.getTaskName(),tb.getObjectname(),subname,upgradeMsgList);
								break;
							case create_table:
								execTableScript(tb.getTaskName(),subname,upgradeMsgList);
								break;
							case init_data:
								execTableScript(tb.getTaskName(),subname,upgradeMsgList,"init_data");
								break;
							default:
								break;
						}
					}
				}
	    }
	}
	
	/**
	 * 获得建表的路径
	 * @return
	 */
	public static String getPath(String name,String subname)
	{
		// For name proc.sql and subname crm this gives the home path, then
		// initscripts/<dbtype>/crm/proc.sql, where <dbtype> is the constant name of the current
		// database type.
		return FileUtil.getHomePath()+ "initscripts" 
		+ File.separator + UpgradeHelper.getDBType().name()
 		+ File.separator + subname + File.separator + name;
	}

	/**
	 * 编译存储过程 
	 * @param procname
	 * @param objectname
	 * @param subname
	 * @param upgradeMsgList
	 */
	public static void compileProc(String procname, String objectname,String subname,List<UpgradeMsg> upgradeMsgList) {
		
		boolean invalidflag = false;
		boolean otherflag = false;
		
        UpgradeMsg msg = new UpgradeMsg();
        List<String> upgradeMsg = new ArrayList<String>();
        List<String> errorMsg = new ArrayList<String>();
        String procpath ="";
		// Script blocks go through this MyBatis session, while the status query below uses a JDBC
		// connection from DbConnection.
		SqlSession sqs = DbConnection.getMyBatisSession();
		
		procpath = getPath(procname,subname);
        File scriptFile = new File(procpath);
        BufferedReader bf = null;
        PreparedStatement state = null;
        ResultSet rs = null;
        try 
        {
        	if (scriptFile.exists()) 
        	{
        		bf = LargeFileManager.readFileByLine(scriptFile);
				StringBuilder sb = new StringBuilder();
				String line = null;
				Pattern p = Pattern.compile("^/$");
				Matcher matcher = null;
				// Empty lines are dropped. A line that is exactly "/" ends a block, which is
				// passed as proc_code to the SunCrsProcCompileEntry statement before the buffer
				// restarts. A slash with spaces around it counts as code, and text after the last
				// slash is never submitted.
				while ((line = bf.readLine()) != null) 
				{
				    if (line.equals("")) 
				    {
				        continue;
				    }
				    matcher = p.matcher(line);
				    if (matcher.find()) 
				    {
				        Map para = new HashMap();
				        para.put("proc_code", sb.toString());
				        sqs.selectOne("SunCrsProcCompileEntry", para);
				        
				        sb = new StringBuilder(); 
				        continue;
				    }
				    sb.append(line).append("\n");
				}
		        // The result is read back from user_objects for the upper-cased object name, not
		        // taken from the compile calls.
		        state = DbConnection
		                .getConnection()
		                .prepareStatement(
		                        "select object_name,object_type,status from user_objects where object_type in ('PROCEDURE','PACKAGE','PACKAGE BODY','JAVA SOURCE') and object_name = ?");
		        state.setString(1, objectname.toUpperCase());
		        rs = state.executeQuery();
		        
		        while (rs.next()) {
		            // Each PROCEDURE row, and each row of another listed type such as JAVA SOURCE,
		            // adds its own 1 or -1 and sets otherflag. PACKAGE and PACKAGE BODY rows only
		            // raise invalidflag when they are INVALID.
		            if ((rs.getString("object_type")).equals("PROCEDURE")) 
		            {
		                otherflag = true;
		                if ((rs.getString("status")).equals("VALID")) 
		                {
		                    upgradeMsg.add("1\n");
		                } 
		                else 
		                {
		                    upgradeMsg.add("-1\n");
		                }
		                continue;
		            }
		            if ((rs.getString("object_type")).equals("PACKAGE"))
		            {
		                if ((rs.getString("status")).equals("INVALID")) 
		                {
		                    invalidflag = true;
		                }
		                continue;
		            }
		            if ((rs.getString("object_type")).equals("PACKAGE BODY")) 
		            {
		               if ((rs.getString("status")).equals("INVALID"))
		               {
		                   invalidflag = true;
		               }
		               continue;
		            }
		            otherflag = true;
		            if ((rs.getString("status")).equals("VALID")) 
		            {
		                upgradeMsg.add("1\n");
		            } 
		            else
		            {
		                upgradeMsg.add("-1\n");
		            }
		        }
		        // With no procedure or other row, the package rows decide: a VALID package with an
		        // INVALID body gives -1, and both VALID gives 1. No rows at all also gives 1.
		        if (invalidflag && !otherflag) {
		            upgradeMsg.add("-1\n");
		        }
		        if (!invalidflag && !otherflag) {
		            upgradeMsg.add("1\n");
		        }
		        msg.setUpgradeMsg(upgradeMsg);
            }
            else
            {
            	// A missing script file reports 0, and nothing is compiled.
            	upgradeMsg.add("0");
            	msg.setUpgradeMsg(upgradeMsg);
            }
        }
        catch (Exception e) {
        	// Any failure while reading, compiling or querying reports -1 with the exception text,
        	// after any statuses already added.
        	upgradeMsg.add("-1");
        	errorMsg.add(e.toString());
        	msg.setUpgradeMsg(upgradeMsg);
        	msg.setErrorMsg(errorMsg);
        }
        finally {
        	// Close failures are added to the error list but leave the status unchanged.
        	try {
        		if(bf != null)
        		{
        			bf.close();
        		}
        		if(rs != null)
        		{
        			rs.close();
        		}
        		if(state != null)
        		{
        			state.close();
        		}
        	} catch (Exception e) {
        		errorMsg.add(e.toString());
        		msg.setErrorMsg(errorMsg);
        	}
        }
      
        
        // Reached on every path through the try, so each completed call adds one entry.
        upgradeMsgList.add(msg);
        
	}
	
	/**
	 * 执行脚本语句
	 * @param scriptName
	 * @param subname
	 * @param upgradeMsgList
	 * @param tasktype
	 */
	public static void  execTableScript(String scriptName,String subname,List<UpgradeMsg> upgradeMsgList,String tasktype)
	{
		UpgradeMsg msg = new UpgradeMsg();
		List<String> upgradeMsg = new ArrayList<String>();
		List<String> errorMsg = new ArrayList<String>();
		
		try
		{
			String path = getPath(scriptName,subname);
			File file = new File(path);
			if(file.exists())
			{
				// Only an existing file is run; UpgradeHelper executes the whole script on
				// DbConnection's connection.
				UpgradeHelper.ExecuteSQLScriptfile(DbConnection.getConnection(),path);
				// tasktype chooses the success code: 2 for create_table, 3 for init_data. Any
				// other value leaves the status list empty.
				if(tasktype.equals("create_table"))
				{
				    upgradeMsg.add("2");
				}
				else if(tasktype.equals("init_data"))
				{
					upgradeMsg.add("3");
					
				}
				
			}
			else
			{
				upgradeMsg.add("0");
			}
			msg.setUpgradeMsg(upgradeMsg);
		}
		catch(Exception ex)
		{
			
			// Failures report -2 or -3 according to the same tasktype, together with the exception
			// text.
			if(tasktype.equals("create_table"))
			{
				upgradeMsg.add("-2");
				errorMsg.add(ex.toString());
				msg.setUpgradeMsg(upgradeMsg);
				msg.setErrorMsg(errorMsg);
			}
			else if(tasktype.equals("init_data"))
			{
				upgradeMsg.add("-3");
				errorMsg.add(ex.toString());
				msg.setUpgradeMsg(upgradeMsg);
				msg.setErrorMsg(errorMsg);	
			}
			msg.setErrorMsg(errorMsg);
			
		}

		upgradeMsgList.add(msg);
	}
	/**
	 * 建表 
	 * @param scriptName
	 * @param subname
	 * @param upgradeMsgList
	 */
	public static void  execTableScript(String scriptName,String subname,List<UpgradeMsg> upgradeMsgList)
	{
		// Behaves like the four-argument version with create_table: 2 on success, 0 when the file
		// is missing, and -2 with the error text on failure.
		UpgradeMsg msg = new UpgradeMsg();
		List<String> upgradeMsg = new ArrayList<String>();
		List<String> errorMsg = new ArrayList<String>();
		
		try
		{
			String path = getPath(scriptName,subname);
			File file = new File(path);
			if(file.exists())
			{
				UpgradeHelper.ExecuteSQLScriptfile(DbConnection.getConnection(),path);
			    upgradeMsg.add("2");
			    msg.setUpgradeMsg(upgradeMsg);
			}
			else
			{
				upgradeMsg.add("0");
			    msg.setUpgradeMsg(upgradeMsg);
			}
		}
		catch(Exception ex)
		{	
			upgradeMsg.add("-2");
			errorMsg.add(ex.toString());
			msg.setUpgradeMsg(upgradeMsg);
			msg.setErrorMsg(errorMsg);
		}

		upgradeMsgList.add(msg);
	}
	
	/**
	 * 打开本地路径
	 * @param path
	 */
	public static void openTXT(String path){
		try
		{
			String cmd = "rundll32 url.dll FileProtocolHandler file://" + path;
			// The process is started and not waited for.
			Runtime.getRuntime().exec(cmd);
		}
		catch(IOException e)
	    {
			log.logError(e.getMessage());
	    }
	    
	}
	
}
