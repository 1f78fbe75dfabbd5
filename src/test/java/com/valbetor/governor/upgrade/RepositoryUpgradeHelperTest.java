package com.valbetor.governor.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valbetor.governor.GovernorTest;
import com.valbetor.governor.util.FileHelper;
import com.valbetor.governor.util.DBTool;

import org.junit.After;
import org.junit.Test;

public class RepositoryUpgradeHelperTest extends GovernorTest {

	@After
	public void resetVersion() throws Exception {
		execute("update bdss_base_vrsn set vrsion = '1.0' where subcod = 'governor'");
	}

	/** 启动时config.xml初始化器执行所存版本的任务(UpgradeTask_9_24)并记下一版本 */
	@Test
	public void startUpRunsTheTaskOfTheStoredVersion() throws Exception {
		execute("update bdss_base_vrsn set vrsion = '9.24' where subcod = 'governor'");
		long before = System.currentTimeMillis();

		DBTool.reload(DBTool.LOADDBSTEP);

		assertEquals("9.25", queryValue("select vrsion from bdss_base_vrsn where subcod = 'governor'"));
		String startTime = FileHelper.getPropertyValue(root + "/WEB-INF/valbetor/suncrs_config.properties", "startTime");
		assertTrue(startTime, Long.parseLong(startTime) >= before);
	}

	/** 出错的任务不反复执行，版本不变 */
	@Test(timeout = 20000)
	public void startUpStopsAtAFailingTask() throws Exception {
		execute("update bdss_base_vrsn set vrsion = '9.26' where subcod = 'governor'");
		DBTool.reload(DBTool.LOADDBSTEP);
		assertEquals("9.26", queryValue("select vrsion from bdss_base_vrsn where subcod = 'governor'"));
	}
}
