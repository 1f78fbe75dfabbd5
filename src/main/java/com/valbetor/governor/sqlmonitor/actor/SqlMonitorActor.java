/*
 * Serves SQL-monitor requests by reading parameters from the inherited request package req and
 * passing them to a SqlMonitorDao together with the inherited commonDao. Results or status values
 * are then written back into req. Paged listing, full export to Excel, per-user switching of
 * logging, and deletion of log rows each have their own method. updateUserInfoOpen,
 * updateUserInfoClose and deleteSqlMonitor wrap the DAO call in begin and commit, and roll back on
 * any exception. Failure is reported either with setErrorNo("1") or with retCode "300", depending
 * on the method.
 */
package com.valbetor.governor.sqlmonitor.actor;

import com.valbetor.funcpub.util.poi.ExcelUtil;
import com.valbetor.governor.sqlmonitor.dao.SqlMonitorDao;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;
import org.jdom.JDOMException;

public class SqlMonitorActor extends Actor {

	/**
	 * A single DAO serves every method; its only field is a constant, so sharing it carries no
	 * per-call state.
	 */
	SqlMonitorDao smd = new SqlMonitorDao();
	
	public static Log log = new Log(SqlMonitorActor.class);

	//分页查询SQL日志
	public void getSqlLog() {
		try {
			String pageNo = req.getReqDataStr("pageNum");
			String userCode = req.getReqDataStr("userCode");
			String sqlInclude = req.getReqDataStr("sqlInclude");
			// The DAO sets the requested page on req before querying, which is why req is passed
			// in. removeContent moves the result rows out of the returned element so they become
			// direct children of the response.
			Element e = smd.getSqlLog( sqlInclude, userCode,  pageNo, commonDao,req);
			req.addRspData(e.removeContent());
		} catch (BimisException e1) {
			this.setErrorNo("1");
			e1.printStackTrace();
		} catch (JDOMException e1) {
			this.setErrorNo("1");
			e1.printStackTrace();
		}
	}
	
	
	//开启用户该功能权限
	public void updateUserInfoOpen(){

		try {
			String userCode = req.getReqDataStr("userCode");
			commonDao.beginTransaction();
			smd.updateUserInfoOpen(userCode, commonDao);
			commonDao.commitTransaction();
			this.setErrorNo("0");
		} catch (Exception e) {
			// Rollback undoes any partial update. Error number "1" marks failure here, while "0"
			// marks success.
			commonDao.rollBack();
			this.setErrorNo("1");
			this.log.logError(e.getMessage());
		}	
	}
	
	//关闭用户该功能权限
	public void updateUserInfoClose(){
		
		try {
			String userCode = req.getReqDataStr("userCode");
			commonDao.beginTransaction();
			smd.updateUserInfoClose(userCode, commonDao);
			commonDao.commitTransaction();
			this.setErrorNo("0");
		} catch (Exception e) {
			commonDao.rollBack();
			this.setErrorNo("1");
			this.log.logError(e.getMessage());
		}
	}
	
	
	public void changeLogStatus () throws JDOMException {
		String userCode = req.getReqDataStr("userCode");
		// An isOpen of 0 enables logging for the user, and any other value disables it. This
		// method issues the update without beginning or committing a transaction itself.
		int isOpen = req.getReqDataInteger("isOpen");
		try {
			if(isOpen == 0){
				//开启日志开关
				smd.updateUserInfoOpen(userCode, commonDao);
			}else
			{
				//关闭日志开关
				smd.updateUserInfoClose(userCode, commonDao);
			}
		} catch (BimisException e) {
			this.setErrorNo("1");
			this.log.logError("日志开启或关闭失败");
		}

	}
	
	public void exportSqlLog() throws Exception {
		try {
			String sqlInclude = req.getReqDataStr("sqlInclude");
			String userCode = req.getReqDataStr("userCode");
			Element dataElement = smd.getSqlLogAll(sqlInclude, userCode, commonDao);

			List<Element> lists = new ArrayList<Element>();
			lists.add(dataElement);
			
			List<List<Element>> exportObject = new ArrayList<List<Element>>();
			exportObject.add(lists);
			
			// The exporter takes a list of lists of elements, so here it receives one list holding
			// the single data element.
			String filePath = ExcelUtil.exportExcel(exportObject, null, "sql_monitor_log", "sql_monitor_log");
			// The download name keeps the generated file's extension; for example, a path ending
			// in "a.xlsx" gives "SQL监控文件.xlsx".
			String fileName = "SQL监控文件" + filePath.substring(filePath.lastIndexOf("."));
			req.addRspFilePathName(filePath, fileName);
		} catch (Exception e) {
			// On failure only errMsg "error" is returned, and the exception itself is not logged.
			req.addRspData("errMsg", "error");
		}
	}
	
	public void deleteSqlMonitor() throws JDOMException{
		try {	
			String time = req.getReqDataStr("time");
			String unit = req.getReqDataStr("unit");
			String userCode = req.getReqDataStr("userCode");
			// time and unit are concatenated without a separator, so "7" and "D" give "7D". If one
			// is empty, only the other is kept, and if both are empty the DAO receives "".
			StringBuffer deleteData = new StringBuffer();
			if(!StringUtil.isNullOrEmpty(time))
				deleteData.append(time);
			if(!StringUtil.isNullOrEmpty(unit))
				deleteData.append(unit);
			commonDao.beginTransaction();
			smd.deleteSqlMonitor(userCode, deleteData.toString(), commonDao);
			commonDao.commitTransaction();
			// Success is reported as retCode 200 with a message. The catch block below reports 300
			// instead.
			req.addRspData("retCode", "200");
			req.addRspData("retMessage", "操作成功");
			req.addRspData("callbackType", "closeCurrent");
			req.addRspData("forwardUrl", "");
		} catch (Exception e) {
			commonDao.rollBack();
			req.addRspData("retCode", "300");
			req.addRspData("retMessage", "操作失败");
		}
	}
	
}
