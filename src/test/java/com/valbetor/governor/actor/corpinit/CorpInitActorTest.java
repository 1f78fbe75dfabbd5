package com.valbetor.governor.actor.corpinit;

import static org.junit.Assert.assertEquals;

import com.valbetor.governor.GovernorTest;

import org.jdom.Element;
import org.junit.Test;

public class CorpInitActorTest extends GovernorTest {

	private static final String ACTOR = CorpInitActor.class.getName();

	private static Element rsp(String method, String reqData) throws Exception {
		return callActor(ACTOR, method, reqData).getRootElement().getChild("RspData");
	}

	private static String status() throws Exception {
		return queryValue("select execution_status from sys_corp_init_log where function_id = 1 and corpcode = 'T_INIT1'");
	}

	/** 预置功能执行CorpInitTestActor.InitData，记日志，配置中显示，再重置 */
	@Test
	public void initFunctionLogsQueriesAndResets() throws Exception {
		execute("delete from sys_corp_init_log where corpcode = 'T_INIT1'");
		assertEquals("SUCC", rsp("initFunction", "<functionId>1</functionId><corpcode>T_INIT1</corpcode>").getText());
		assertEquals("SUCC", status());
		assertEquals("127.0.0.1", queryValue("select execution_ip from sys_corp_init_log where corpcode = 'T_INIT1'"));

		Element record = rsp("queryCorpInitConfig", "<corpcode>T_INIT1</corpcode><systemCode>governor</systemCode>")
				.getChild("Record");
		assertEquals("1", record.getChildText("functionId"));
		assertEquals("SUCC", record.getChildText("executionStatus"));

		assertEquals("succ", rsp("resetCorpInit", "<functionIds>1</functionIds><corpcode>T_INIT1</corpcode>").getText());
		assertEquals("INIT", status());
	}

	/** 清空临时参照表 */
	@Test
	public void clearTempRefEmptiesTheTable() throws Exception {
		execute("insert ignore into sys_corp_init_temp_ref values ('T_INIT1', 'pcmc_dept', '1', '2')");
		callActor(ACTOR, "clearTempRef", "");
		assertEquals("0", queryValue("select count(*) from sys_corp_init_temp_ref"));
	}
}
