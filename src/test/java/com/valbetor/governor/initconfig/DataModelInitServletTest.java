package com.valbetor.governor.initconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.valbetor.governor.GovernorTest;
import com.valbetor.governor.bean.TaskBean;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

public class DataModelInitServletTest extends GovernorTest {

	@Test
	public void listsTasksThenCompilesEntryProcedure() throws Exception {
		Call c = new Call("flag", "0").post(new DataModelInitServlet());
		assertEquals("/governor/initguide/datamodelInit.jsp", c.forward);
		TaskBean task = ((List<TaskBean>) c.attributes.get("taskBeanList")).get(0);
		assertEquals("Pro_Autocompile_Entry", task.getObjectname());
		assertEquals("编译存储过程", task.getTaskType());

		execute("drop procedure if exists PRO_AUTOCOMPILE_ENTRY");
		c = new Call("flag", "1").post(new DataModelInitServlet());
		assertEquals("连接成功" + System.lineSeparator() + "||PRO_AUTOCOMPILE_ENTRY编译成功\n", c.output());
		assertNotNull(queryValue("select routine_name from information_schema.routines"
				+ " where routine_schema = database() and routine_name = 'PRO_AUTOCOMPILE_ENTRY'"));
	}

	/** 连不上数据库时不答"连接成功" */
	@Test
	public void failedConnectionIsNotShownAsSuccess() throws Exception {
		File proxool = new File(root, "WEB-INF/valbetor/proxool-config.xml");
		byte[] saved = Files.readAllBytes(proxool.toPath());
		try {
			Files.write(proxool.toPath(), new String(saved, "UTF-8").replace("\"governor\"", "\"T_nouser\"").getBytes("UTF-8"));
			assertEquals("", new Call("flag", "1").post(new DataModelInitServlet()).output());
		} finally {
			Files.write(proxool.toPath(), saved);
		}
	}

	/** 预编译脚本按行尾分号拆成多条语句执行 */
	@Test
	public void precompileScriptOfSeveralStatements() throws Exception {
		File pre = new File(root, "governor/initconfig/initscripts/MYSQL/Pro_Autocompile_Entry(自动化编译存储过程脚本).sql");
		byte[] saved = Files.readAllBytes(pre.toPath());
		try {
			Files.write(pre.toPath(), ("DROP PROCEDURE IF EXISTS PRO_AUTOCOMPILE_ENTRY;\n" + new String(saved, "UTF-8")).getBytes("UTF-8"));
			assertEquals("连接成功" + System.lineSeparator() + "||PRO_AUTOCOMPILE_ENTRY编译成功\n",
					new Call("flag", "1").post(new DataModelInitServlet()).output());
		} finally {
			Files.write(pre.toPath(), saved);
		}
	}
}
