package com.valbetor.governor.sqlmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.verify;

import com.valbetor.governor.GovernorTest;
import com.valbetor.governor.sqlmonitor.actor.SqlMonitorActor;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.jdom.Element;
import org.junit.Test;

public class SqlMonitorActorTest extends GovernorTest {

	private static final String ACTOR = SqlMonitorActor.class.getName();

	private static Element rsp(String method, String reqData) throws Exception {
		return callActor(ACTOR, method, reqData).getRootElement().getChild("RspData");
	}

	private static void log(String logNo, String user, String sql, String age) throws Exception {
		execute("insert into sys_sql_execute_log(LOGNO, CORPCODE, STARTTIME, ENDTIME, SQLINFO, SQLPARA, USERCODE, EFFECTROW)"
				+ " values (?, 'DEFAULT', now() - interval " + age + ", now(), ?, '', ?, 0)", logNo, sql, user);
	}

	private static String flag() throws Exception {
		return queryValue("select logflag from sys_sql_user_conf where usercode = 'T_SQLUSER'");
	}

	/** 日志页，开关(四种方式)，导出为Excel文件 */
	@Test
	public void pageSwitchAndExport() throws Exception {
		execute("delete from sys_sql_execute_log where USERCODE = 'T_SQLUSER'");
		execute("replace into sys_sql_user_conf values ('T_SQLUSER', '0', null)");
		log("T_SQL1", "T_SQLUSER", "select 'T_SQLMON_A'", "1 minute");
		log("T_SQL2", "T_SQLUSER", "select 'T_SQLMON_B'", "2 minute");

		Element page = rsp("getSqlLog", "<pageNum>1</pageNum><userCode>T_SQLUSER</userCode><sqlInclude>T_SQLMON_A</sqlInclude>");
		assertEquals("1", page.getChild("PageInfo").getChildText("RecordCount"));
		assertEquals("select 'T_SQLMON_A'", page.getChild("Record").getChildText("sqlInfo"));

		String user = "<userCode>T_SQLUSER</userCode>";
		assertEquals("0", callActor(ACTOR, "updateUserInfoOpen", user).getRootElement().getChild("Head").getChildText("ErrorNo"));
		assertEquals("1", flag());
		callActor(ACTOR, "updateUserInfoClose", user);
		assertEquals("0", flag());
		callActor(ACTOR, "changeLogStatus", user + "<isOpen>0</isOpen>");
		assertEquals("1", flag());
		callActor(ACTOR, "changeLogStatus", user + "<isOpen>1</isOpen>");
		assertEquals("0", flag());

		Call call = postActor(ACTOR, "exportSqlLog", user + "<sqlInclude>T_SQLMON</sqlInclude>");
		verify(call.response).setHeader("Content-Disposition",
				"attachment; filename=\"" + URLEncoder.encode("SQL监控文件.xlsx", "UTF-8") + "\"");
		Sheet sheet = new XSSFWorkbook(new ByteArrayInputStream(call.bytes.toByteArray())).getSheet("sql_monitor_log");
		assertEquals(3, sheet.getPhysicalNumberOfRows());
		StringBuilder cells = new StringBuilder();
		for (Row row : sheet) {
			row.forEach(c -> cells.append(c.getStringCellValue()).append('|'));
		}
		assertTrue(cells.toString(), cells.toString().contains("|select 'T_SQLMON_A'|")
				&& cells.toString().contains("|select 'T_SQLMON_B'|") && cells.toString().contains("sqlInfo|"));
	}

	/** 开关写库失败时返回ErrorNo 1 */
	@Test
	public void switchFailureIsReported() throws Exception {
		execute("rename table sys_sql_user_conf to t_conf_away");
		try {
			assertEquals("1", callActor(ACTOR, "changeLogStatus", "<userCode>T_SQLUSER</userCode><isOpen>0</isOpen>")
					.getRootElement().getChild("Head").getChildText("ErrorNo"));
		} finally {
			execute("rename table t_conf_away to sys_sql_user_conf");
		}
	}

	/** 先按天后按小时删除旧记录，保留较新记录及其他用户的记录 */
	@Test
	public void deleteByDaysAndByHours() throws Exception {
		execute("delete from sys_sql_execute_log where USERCODE in ('T_SQLDEL', 'T_SQLKEEP')");
		log("T_DEL_1H", "T_SQLDEL", "s", "1 hour");
		log("T_DEL_5H", "T_SQLDEL", "s", "5 hour");
		log("T_DEL_3D", "T_SQLDEL", "s", "3 day");
		log("T_KEEP_3D", "T_SQLKEEP", "s", "3 day");
		String[] rows = { "T_DEL_1H", "T_DEL_5H", "T_DEL_3D", "T_KEEP_3D" };

		assertEquals("200", rsp("deleteSqlMonitor", "<time>2</time><unit>d</unit><userCode>T_SQLDEL</userCode>").getChildText("retCode"));
		assertEquals("T_DEL_1H T_DEL_5H - T_KEEP_3D", left(rows));
		rsp("deleteSqlMonitor", "<time>2</time><unit>h</unit><userCode>T_SQLDEL</userCode>");
		assertEquals("T_DEL_1H - - T_KEEP_3D", left(rows));
		execute("delete from sys_sql_execute_log where USERCODE = 'T_SQLKEEP'");
	}

	private static String left(String[] logNos) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (String no : logNos) {
			String found = queryValue("select LOGNO from sys_sql_execute_log where LOGNO = ?", no);
			sb.append(sb.length() > 0 ? " " : "").append(found == null ? "-" : found);
		}
		return sb.toString();
	}
}
