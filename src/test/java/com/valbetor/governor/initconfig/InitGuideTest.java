package com.valbetor.governor.initconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.verify;

import com.valbetor.governor.GovernorTest;
import com.valbetor.governor.bean.SysBean;
import com.valbetor.governor.bean.TaskBean;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** initconfig.GovernorServlet的初始化向导: 数据模型、平台与子系统初始化 */
public class InitGuideTest extends GovernorTest {

	private static final String SCRIPTS = "WEB-INF/valbetor/initscripts/";

	private static void write(String path, String text) throws Exception {
		File f = new File(root, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
	}

	private static String task(int no, String type, String script) {
		return "<task taskno=\"" + no + "\" tasktype=\"" + type + "\" taskname=\"" + script + "\" taskdesc=\"" + script
				+ "\" objectname=\"" + script + "\" filepath=\"" + script + "\"/>";
	}

	/** 小型子系统: 建表脚本、数据脚本、缺失脚本和出错脚本 */
	@BeforeClass
	public static void subsystem() throws Exception {
		write(SCRIPTS + "tsub_initconfig.xml", "<configuration><subsys><sys name=\"tsub\" cnname=\"测试子系统\">"
				+ task(1, "create_table", "tsub_create.sql") + task(2, "init_data", "tsub_data.sql")
				+ task(3, "create_table", "tsub_missing.sql") + task(4, "init_data", "tsub_fail.sql")
				+ task(5, "compile_proc", "tsub_proc.sql")
				+ "</sys></subsys></configuration>");
		write(SCRIPTS + "MYSQL/tsub/tsub_create.sql", "create table if not exists t_subsys (id int primary key, name varchar(20));\n");
		write(SCRIPTS + "MYSQL/tsub/tsub_data.sql", "insert into t_subsys values (1, 'T_SUB1');\n");
		write(SCRIPTS + "MYSQL/tsub/tsub_fail.sql", "insert into t_no_such_table values (1);\n");
		write(SCRIPTS + "MYSQL/tsub/tsub_proc.sql", "CREATE OR REPLACE PROCEDURE tsub_proc()\nBEGIN\n  SELECT 1;\nEND\n/\n");
	}

	@AfterClass
	public static void removeSubsystem() throws Exception {
		for (String f : new String[] { "tsub_initconfig.xml", "MYSQL/tsub/tsub_create.sql", "MYSQL/tsub/tsub_data.sql",
				"MYSQL/tsub/tsub_fail.sql", "MYSQL/tsub/tsub_proc.sql", "MYSQL/tsub" }) {
			new File(root, SCRIPTS + f).delete();
		}
		execute("drop table if exists t_subsys");
		execute("drop procedure if exists tsub_proc");
	}

	private static Call admin(String... nameValues) throws Exception {
		Call c = new Call(nameValues);
		c.sessionAttributes.put("usercode", "sysadmin");
		return c.post(new GovernorServlet());
	}

	private static String routine() throws Exception {
		return queryValue("select routine_name from information_schema.routines"
				+ " where routine_schema = database() and routine_name = 'PRO_AUTOCOMPILE_ENTRY'");
	}

	@Test
	public void dataModelTasksAreListedAndRun() throws Exception {
		Call c = admin("flag", "dataSourceConfig", "subname", "governor");
		assertEquals("/governor/initguide/datamodelInit.jsp", c.forward);
		List<TaskBean> tasks = (List<TaskBean>) c.attributes.get("taskBeanList");
		assertEquals("Pro_Autocompile_Entry", tasks.get(0).getObjectname());
		assertEquals("执行建表语句", tasks.get(1).getTaskType());

		execute("drop procedure if exists PRO_AUTOCOMPILE_ENTRY");
		assertEquals("1\n2", admin("flag", "datamodelInit", "objv", "1,2").output());
		assertNotNull(routine());
	}

	@Test
	public void platformTasksAreListedAndRun() throws Exception {
		File config = new File(root, "WEB-INF/valbetor/config.xml");
		byte[] saved = Files.readAllBytes(config.toPath());
		try {
			Call c = admin("flag", "toplatformInit", "subname", "governor");
			assertEquals("/governor/initguide/platformInit.jsp", c.forward);
			List<TaskBean> tasks = (List<TaskBean>) c.attributes.get("taskBeanList");
			assertEquals("governor_create_table.sql", tasks.get(0).getTaskName());
			assertEquals("init_data", tasks.get(1).getTaskType());

			execute("delete from pcmc_dept where deptid = 1");
			assertEquals("23", admin("flag", "platforminit", "subname", "governor", "objv", "1,2").output());
			assertEquals("ROOT", queryValue("select deptcode from pcmc_dept where deptid = 1"));
			assertTrue(new String(Files.readAllBytes(config.toPath()), "UTF-8").contains("encoding=\"gb2312\""));
		} finally {
			Files.write(config.toPath(), saved);
		}
	}

	@Test
	public void subsystemTasksAreListedAndRun() throws Exception {
		execute("drop table if exists t_subsys");
		Call c = admin("flag", "palttosubsysinit");
		assertEquals("/governor/initguide/subsysInit.jsp", c.forward);
		SysBean sub = ((List<SysBean>) c.attributes.get("sysBeanList")).stream()
				.filter(s -> "tsub".equals(s.getName())).findFirst().get();
		assertEquals("测试子系统", sub.getCnname());

		c = admin("flag", "tabsystask", "subname", "tsub");
		assertEquals("/governor/initguide/commonInit.jsp", c.forward);
		assertEquals(5, ((List<TaskBean>) c.attributes.get("sysTaskBeanlist")).size());

		assertEquals("23", admin("flag", "execsubsystask", "subname", "tsub", "objv", "1,2").output());
		assertEquals("T_SUB1", queryValue("select name from t_subsys where id = 1"));

		// openfile仅在脚本不存在时返回-1
		assertEquals("", admin("flag", "openfile", "subname", "tsub", "sqlpath", "tsub_create.sql").output());
		assertEquals("-1", admin("flag", "openfile", "subname", "tsub", "sqlpath", "tsub_none.sql").output());

		verify(admin("flag", "logout").session).invalidate();
	}

	@Test
	public void taskScriptMissingOrFailing() throws Exception {
		String out = admin("flag", "execsubsystask", "subname", "tsub", "objv", "3,4").output();
		assertTrue(out, out.startsWith("0-3"));
		assertTrue(out, out.contains("t_no_such_table"));
	}

	/** 预编译脚本: 以分号换行结尾的多条语句逐条执行，跨1024字节的中文不乱码 */
	@Test
	public void precompileScriptOfSeveralStatements() throws Exception {
		File pre = new File(root, SCRIPTS + "MYSQL/Pro_Autocompile_Entry(自动化编译存储过程脚本).sql");
		byte[] saved = Files.readAllBytes(pre.toPath());
		String comment = String.join("", Collections.nCopies(100, "编译入口"));
		try {
			Files.write(pre.toPath(), ("DROP PROCEDURE IF EXISTS PRO_AUTOCOMPILE_ENTRY;\nCREATE PROCEDURE PRO_AUTOCOMPILE_ENTRY"
					+ "(IN proc_code LONGTEXT) COMMENT '" + comment + "' BEGIN SET @s = proc_code; PREPARE st FROM @s;"
					+ " EXECUTE st; DEALLOCATE PREPARE st; END;\n").getBytes("UTF-8"));
			admin("flag", "dataSourceConfig", "subname", "governor");
			assertEquals("1\n", admin("flag", "datamodelInit", "objv", "1").output());
			assertEquals(comment, queryValue("select routine_comment from information_schema.routines"
					+ " where routine_schema = database() and routine_name = 'PRO_AUTOCOMPILE_ENTRY'"));
		} finally {
			Files.write(pre.toPath(), saved);
		}
	}

	/** 编译存储过程的任务读完脚本后关闭它 */
	@Test
	public void procedureTaskClosesItsScript() throws Exception {
		assertEquals("1\n", admin("flag", "execsubsystask", "subname", "tsub", "objv", "5").output());
		try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
			assertEquals(0, fds.filter(fd -> {
				try {
					return Files.readSymbolicLink(fd).endsWith("tsub_proc.sql");
				} catch (IOException e) {
					return false;
				}
			}).count());
		}
	}
}
