package com.valbetor.governor.jdbmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cownew.JDBMonitor.common.SQLInfo;
import com.valbetor.governor.GovernorTest;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.HashMap;

import org.junit.After;
import org.junit.Test;

/** 经JDBMonitor驱动(类路径上的jdbmonitor.xml)执行的语句到达监听器 */
public class DataBaseDBListenerImplTest extends GovernorTest {

	private static void runMonitored(String sql) throws Exception {
		Class.forName("com.cownew.JDBMonitor.jdbc.DBDriver");
		try (Connection c = DriverManager.getConnection("listenerconfig=/jdbmonitor.xml:url=" + DB_URL, "governor", "governor");
				PreparedStatement ps = c.prepareStatement(sql)) {
			ps.setString(1, "T_PARAM");
			ps.executeQuery().close();
		}
	}

	private static void sysadminConf(String logflag, String deleterate) throws Exception {
		execute("update sys_sql_user_conf set logflag = ?, deleterate = ? where usercode = 'sysadmin'", logflag, deleterate);
	}

	@After
	public void switchOff() throws Exception {
		sysadminConf("0", null);
	}

	/** sysadmin开关打开时连同参数记录；关闭时不记录 */
	@Test
	public void logsStatementsWhileSwitchedOn() throws Exception {
		execute("delete from sys_sql_execute_log where SQLINFO like '%t_jdbmon_%'");
		sysadminConf("1", null);
		runMonitored("select ? as t_jdbmon_on");
		sysadminConf("0", null);
		runMonitored("select ? as t_jdbmon_off");
		assertEquals("DEFAULT 1=T_PARAM", queryValue("select concat_ws(' ', CORPCODE, SQLPARA) from sys_sql_execute_log"
				+ " where SQLINFO = 'select ? as t_jdbmon_on'"));
		assertNull(queryValue("select LOGNO from sys_sql_execute_log where SQLINFO like '%t_jdbmon_off%'"));
	}

	/** sysadmin的deleterate删除早于给定天数("2d")或小时数("2h")的记录 */
	@Test
	public void deleteRateByDaysAndByHours() throws Exception {
		execute("delete from sys_sql_execute_log where USERCODE = 'T_JDBDEL'");
		for (String age : new String[] { "1 hour", "5 hour", "3 day" }) {
			execute("insert into sys_sql_execute_log(LOGNO, STARTTIME, SQLINFO, USERCODE) values (?, now() - interval " + age
					+ ", 's', 'T_JDBDEL')", "T_JDB " + age);
		}
		String count = "select group_concat(LOGNO order by STARTTIME desc) from sys_sql_execute_log where USERCODE = 'T_JDBDEL'";
		sysadminConf("0", "2d");
		runMonitored("select ?");
		assertEquals("T_JDB 1 hour,T_JDB 5 hour", queryValue(count));
		sysadminConf("0", "2h");
		runMonitored("select ?");
		assertEquals("T_JDB 1 hour", queryValue(count));
	}

	/** 自定义logTable时删除的也是该表的旧记录 */
	@Test
	public void deleteRateOnCustomLogTable() throws Exception {
		execute("drop table if exists t_custom_log");
		execute("create table t_custom_log like sys_sql_execute_log");
		execute("insert into t_custom_log(LOGNO, STARTTIME, SQLINFO) values ('T_OLD', now() - interval 3 day, 's')");
		sysadminConf("0", "2d");
		DataBaseDBListenerImpl listener = new DataBaseDBListenerImpl();
		listener.init("dburl=" + DB_URL + ";user=governor;password=governor;logTable=t_custom_log");
		listener.logSql(new SQLInfo("select 1", new HashMap<Integer, Object>(), null, null));
		assertNull(queryValue("select LOGNO from t_custom_log"));
		execute("drop table t_custom_log");
	}
}
