package com.valbetor.governor.actor.initlog;

import static org.junit.Assert.assertEquals;

import com.valbetor.governor.GovernorTest;

import org.jdom.Element;
import org.junit.Test;

public class CorpInitLogActorTest extends GovernorTest {

	private static final String ACTOR = CorpInitLogActor.class.getName();

	/** 执行连同调用方地址记入日志，经日志页读回 */
	@Test
	public void insertAndQueryLog() throws Exception {
		execute("delete from sys_corp_init_log where corpcode = 'T_LOG1'");
		callActor(ACTOR, "insertCorpInitLog", "<functionId>1</functionId><corpcode>T_LOG1</corpcode>"
				+ "<executionStatus>FAILD</executionStatus><executionUsercode>tester</executionUsercode>");
		assertEquals("FAILD 127.0.0.1 tester", queryValue("select concat_ws(' ', execution_status, execution_ip,"
				+ " execution_usercode) from sys_corp_init_log where function_id = 1 and corpcode = 'T_LOG1'"));

		Element rsp = callActor(ACTOR, "queryCorpInitLog", "<corpcode>T_LOG1</corpcode><executionStatus>FAILD</executionStatus>")
				.getRootElement().getChild("RspData");
		assertEquals("1", rsp.getChild("PageInfo").getChildText("RecordCount"));
		Element record = rsp.getChild("Record");
		assertEquals("测试初始化", record.getChildText("functionTitle"));
		assertEquals("tester", record.getChildText("executionUsercode"));
	}
}
