/*
 * Compiles stored procedures and tables from scripts in the home initscripts folder, under a
 * subfolder named after the current database type, and writes status codes to the given writer.
 * compileProcedure runs the pre-compile entry script as a JDBC batch when the selected numbers
 * include "1", then handles each selected task with autoCompileStoreProcedure. Each step returns
 * an UpgradeMsg of status codes and error texts, and procedure status is read back from the
 * user_objects view. Codes: 1 or -1 for valid or failed, 2 or -2 for a table script, 0 for a
 * missing file.
 */
package com.valbetor.governor.util;

import com.valbetor.governor.bean.TaskBean;
import com.valbetor.governor.upgrade.bean.UpgradeMsg;
import com.valbetor.governor.upgrade.util.UpgradeHelper;
import com.valbetor.jraf.util.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.ibatis.session.SqlSession;

public class ProcedureCompile {
	/**
	 * 编译存储过程
	 * 
	 * @param request
	 * @param response
	 * @param taskBeanList
	 *            升级脚本集合
	 * @param data
	 *            在页面上打上勾的脚本的序号数组
	 * @param out定义了字符输出流PrintWriter对象
	 */
	public static void compileProcedure(HttpServletRequest request,
			HttpServletResponse response, List<TaskBean> taskBeanList,
			String[] data, PrintWriter out) {
		// 定义存放编译信息的集合
		List<UpgradeMsg> upgradeMsgList = new ArrayList<UpgradeMsg>();

		// 获取到oracle的连接
		if (DbConnection.getConnection() != null) {

			// 判断序号数组是否存在"1"
			if (data != null && isHave(data, "1")) {
				// The number "1" in data selects the pre-compile step; only the script's existence
				// is checked here, and preCompileProcedure builds the same path again.
				String path = FileUtil.getHomePath() + "initscripts"
						+ File.separator
						+ UpgradeHelper.getDBType().name() + File.separator
						+ GovernorConstants.PRECOMPILESCRIPT;
				File file = new File(path);
				if (file.exists()) {
					// 重编预编译存储过程
					UpgradeMsg preupgradeMsg = preCompileProcedure(
							DbConnection.getConnection(),
							GovernorConstants.PRECOMPILESCRIPT);
					upgradeMsgList.add(preupgradeMsg);
				} else {
					UpgradeMsg msg = new UpgradeMsg();
					List<String> upgradeMsg = new ArrayList<String>();
					upgradeMsg.add("0");// 0代表文件不存在
					msg.setUpgradeMsg(upgradeMsg);
					upgradeMsgList.add(msg);
				}
			}

			// 循环遍历升级脚本清单
			for (int i = 0; i < taskBeanList.size(); i++) {

				// 判断序号数组是否存在序号
				if (data != null
						&& isHave(data, taskBeanList.get(i).getTaskNo())) {
					String taskName = taskBeanList.get(i).getTaskName();
					String taskType = taskBeanList.get(i).getTaskType();
					String object_name = taskBeanList.get(i).getObjectname();
					// Tasks for the Pro_Autocompile_Entry object are not compiled in this loop;
					// the object name must not be null.
					if (!object_name.equals("Pro_Autocompile_Entry")) {
						// 编译其它存储过程
						UpgradeMsg autoupgrademsg = autoCompileStoreProcedure(
								taskName, taskType, object_name);
						upgradeMsgList.add(autoupgrademsg);
					}
				}
			}
		}

		// 遍历输出信息
		for (int i = 0; i < upgradeMsgList.size(); i++) {
			// With no connection the list stays empty and nothing is written; otherwise each
			// step's codes come out in order, before its error texts.
			List<String> list = upgradeMsgList.get(i).getUpgradeMsg();
			for (int j = 0; j < list.size(); j++) {
				out.append(list.get(j));
			}

			List<String> errorlist = upgradeMsgList.get(i).getErrorMsg();
			// The error list may be null, since autoCompileStoreProcedure sets it only on failure.
			if (errorlist != null && errorlist.size() > 0) {
				for (int k = 0; k < errorlist.size(); k++) {
					out.append(errorlist.get(k));
				}
			}
		}
	}

	/**
	 * 判断某个字符串是否在数组中
	 * 
	 * @param strs
	 * @param s
	 * @return
	 */
	public static boolean isHave(String[] strs, String s) {
		// Exact, case-sensitive match by equals; every element of strs must be non-null.
		for (int i = 0; i < strs.length; i++) {
			if (strs[i].equals(s)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 预编译存储过程
	 * 
	 * @param conn
	 *            连接
	 * @param preSqlFileName
	 *            sql脚本文件名
	 * @return 返回编译信息
	 */
	public static UpgradeMsg preCompileProcedure(Connection conn,
			String preSqlFileName) {
		// Upper case, as user_objects holds unquoted object names in upper case.
		String proName = "PRO_AUTOCOMPILE_ENTRY";
		String preCompileScript = FileUtil.getHomePath() + "initscripts"
				+ File.separator + UpgradeHelper.getDBType().name()
				+ File.separator + preSqlFileName;

		List<String> sqlList = new ArrayList<String>();
		UpgradeMsg msg = new UpgradeMsg();
		List<String> upgradeMsg = new ArrayList<String>();
		List<String> errorMsg = new ArrayList<String>();
		Reader sqlFileIn = null;
		Statement smt = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			sqlFileIn = new InputStreamReader(new FileInputStream(preCompileScript), "UTF-8");//以字符流的形式输入
			StringBuffer sqlSb = new StringBuffer();
			char[] buff = new char[1024];
			int charsRead = 0;
			while ((charsRead = sqlFileIn.read(buff)) != -1) {
				sqlSb.append(buff, 0, charsRead);
			}
			// 所有SQL语句
			String[] sqlArr = sqlSb.toString().split("(;\\s*\\r\\n)|(;\\s*\\n)");
			// The text was split at each semicolon followed by optional whitespace and a line
			// break, so "A;\nB;\n" gives A and B; empty pieces are dropped here, and
			// whitespace-only ones are kept.
			for (int i = 0; i < sqlArr.length; i++) {
				String sql = sqlArr[i];
				if (!sql.equals("")) {
					sqlList.add(sql);
				}
			}

			// 执行编译
			smt = DbConnection.getConnection().createStatement();
			for (String sql : sqlList) {
				smt.addBatch(sql);
			}
			// All statements run in one batch; any failure jumps to the catch, which adds -1 and
			// the exception text.
			smt.executeBatch();

			// Only a PROCEDURE row adds a code, 1 when VALID and -1 otherwise; if no such row
			// exists, the message gets no status code at all.
			ps = DbConnection
					.getConnection()
					.prepareStatement(
							"select object_name,object_type,status from user_objects where object_type in "
									+ "('PROCEDURE','PACKAGE','PACKAGE BODY')"
									+ " and object_name = ?");
			ps.setString(1, proName);
			rs = ps.executeQuery();
			while (rs.next()) {
				if (rs.getString("object_type").equals("PROCEDURE")) {
					if (rs.getString("status").equals("VALID")) {
						upgradeMsg.add("1" + "\n");
					} else {
						upgradeMsg.add("-1" + "\n");
					}
				}
			}
		} catch (Exception ex) {
			upgradeMsg.add("-1" + "\n");
			errorMsg.add(ex.toString());
		} finally {
			// A close that throws skips the closes after it; its text goes to the error list.
			try {
				if (sqlFileIn != null)
					sqlFileIn.close();
				if (smt != null)
					smt.close();
				if (ps != null)
					ps.close();
				if (rs != null)
					rs.close();
			} catch (Exception ex) {
				errorMsg.add(ex.toString());
			}
		}

		msg.setErrorMsg(errorMsg);
		msg.setUpgradeMsg(upgradeMsg);

		return msg;
	}

	/**
	 * 自动编译存储过程
	 * 
	 * @param scriptFileName
	 *            脚本文件名
	 * @param taskType
	 *            任务类型
	 * @param object_name
	 *            对象名称
	 * @return 返回编译信息
	 */
	public static UpgradeMsg autoCompileStoreProcedure(String scriptFileName,
			String taskType, String object_name) {
		boolean invalidflag = false;
		boolean otherflag = false;
		UpgradeMsg msg = new UpgradeMsg();
		List<String> upgradeMsg = new ArrayList<String>();
		List<String> errorMsg = new ArrayList<String>();

		SqlSession sqs = DbConnection.getMyBatisSession();
		String scriptPath = FileUtil.getHomePath() + "initscripts"
				+ File.separator + UpgradeHelper.getDBType().name()
				+ File.separator + scriptFileName;
		File scriptFile = new File(scriptPath);
		if (scriptFile.exists()) {
			// The task type 执行建表语句 runs the whole script through UpgradeHelper on the shared
			// connection, giving 2 or -2; any other type is handled as a procedure script.
			if (taskType.equals("执行建表语句")) {
				try {
					UpgradeHelper.ExecuteSQLScriptfile(DbConnection
							.getConnection(), scriptPath);
					upgradeMsg.add("2");// 2代表建表语句编译成功
					msg.setUpgradeMsg(upgradeMsg);
				} catch (Exception e) {
					upgradeMsg.add("-2");// -2代表建表语句编译失败
					errorMsg.add(e.toString());
					msg.setUpgradeMsg(upgradeMsg);
					msg.setErrorMsg(errorMsg);
				}

			} else {
				// If the file cannot be opened, bf is null; readLine then throws and the catch
				// reports -1.
				BufferedReader bf = LargeFileManager.readFileByLine(scriptFile);
				StringBuilder sb = new StringBuilder();
				String line = null;
				// A line holding only a slash ends a block: the non-empty lines gathered so far,
				// each ended by a newline, go to SunCrsProcCompileEntry as proc_code and gathering
				// restarts. Example: "END;" then "/" sends "END;\n". Lines after the last slash
				// are never sent.
				Pattern p = Pattern.compile("^/$");
				Matcher matcher= null;
				PreparedStatement state = null;
				ResultSet rs = null;

				try {
					while ((line = bf.readLine()) != null) {
						if (!line.equals("")) {
							// 遇到单独一行的"/"时编译之前累积的语句
							matcher = p.matcher(line);
							
							if(matcher.find())
							{
								Map para = new HashMap();
								para.put("proc_code", sb.toString());
								sqs.selectOne("SunCrsProcCompileEntry", para);
								sb = new StringBuilder();
								continue;
							}
							sb.append(line).append("\n");
						}
					}
					
					state = DbConnection
							.getConnection()
							.prepareStatement(
									"select object_name,object_type,status from user_objects where object_type in "
											+ "('PROCEDURE','PACKAGE','PACKAGE BODY','JAVA SOURCE')"
											+ " and object_name = ?");
					state.setString(1, object_name.toUpperCase());
					rs = state.executeQuery();
					// PROCEDURE and any non-package row set otherflag and add 1 if VALID, else -1;
					// PACKAGE and PACKAGE BODY rows only set invalidflag when INVALID.
					while (rs.next()) {
						if (rs.getString("object_type").equals("PROCEDURE")) {
							otherflag = true;
							if (rs.getString("status").equals("VALID")) {
								upgradeMsg.add("1" + "\n");
							} else {
								upgradeMsg.add("-1" + "\n");
							}
						} else if (rs.getString("object_type")
								.equals("PACKAGE")) {
							if (rs.getString("status").equals("INVALID")) {
								invalidflag = true;
							}
						} else if (rs.getString("object_type").equals(
								"PACKAGE BODY")) {
							if (rs.getString("status").equals("INVALID")) {
								invalidflag = true;
							}
						} else {
							// 其它对象类型，比如JAVA SOURCE
							otherflag = true;
							if (rs.getString("status").equals("VALID")) {
								upgradeMsg.add("1" + "\n");
							} else {
								upgradeMsg.add("-1" + "\n");
							}
						}
					}
					// Worked cases: package rows with an INVALID one give -1; valid package rows
					// only, or no rows at all, give 1; once otherflag is set, the per-row codes
					// stand alone.
					if (invalidflag && !otherflag) {
						upgradeMsg.add("-1" + "\n");
					}                                         
					if (!invalidflag && !otherflag) {
						upgradeMsg.add("1" + "\n");
					}
					msg.setUpgradeMsg(upgradeMsg);                                                                                  
				} catch (Exception e) {
					upgradeMsg.add("-1");// -1代表存储过程编译失败
					errorMsg.add(e.toString());
					msg.setUpgradeMsg(upgradeMsg);
					msg.setErrorMsg(errorMsg);
				} finally {
					try {
						// Close errors are added to errorMsg without changing the status codes.
						if (bf != null)
							bf.close();
						if (rs != null)
							rs.close();
						if (state != null)
							state.close();
					} catch (Exception e) {
						errorMsg.add(e.toString());
						msg.setErrorMsg(errorMsg);
					}
				}
			}
		} else {
			upgradeMsg.add("0");// 0代表文件不存在
			msg.setUpgradeMsg(upgradeMsg);
		}
		return msg;
	}
}
