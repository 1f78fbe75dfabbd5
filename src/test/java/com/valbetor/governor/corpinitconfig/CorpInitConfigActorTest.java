package com.valbetor.governor.corpinitconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.valbetor.governor.GovernorTest;
import com.valbetor.governor.corpinitconfig.actor.CorpInitConfigActor;

import org.jdom.Element;
import org.junit.Test;

public class CorpInitConfigActorTest extends GovernorTest {

	private static final String ACTOR = CorpInitConfigActor.class.getName();

	private static Element rsp(String method, String reqData) throws Exception {
		return callActor(ACTOR, method, reqData).getRootElement().getChild("RspData");
	}

	/** 法人初始化功能的新增、列表、详情、修改和删除 */
	@Test
	public void functionConfigurationLifecycle() throws Exception {
		execute("delete from sys_init_function where function_title like 'T_CFG%'");
		String fields = "<systemCode>governor</systemCode><actorClass>com.valbetor.T</actorClass><actorMethod>run</actorMethod>"
				+ "<sortno>9</sortno><remark>r</remark>";
		assertEquals("200", rsp("editCorpInitConfig", "<functionTitle>T_CFG一</functionTitle>" + fields).getChildText("retCode"));

		Element list = rsp("queryCorpInitConfigList", "<functionTitle>T_CFG</functionTitle><systemCode>gov</systemCode>");
		assertEquals("1", list.getChild("PageInfo").getChildText("RecordCount"));
		String id = list.getChild("Record").getChildText("functionId");
		assertEquals("T_CFG一", list.getChild("Record").getChildText("functionTitle"));

		assertEquals("200", rsp("editCorpInitConfig", "<functionId>" + id + "</functionId><functionTitle>T_CFG二</functionTitle>"
				+ fields).getChildText("retCode"));
		Element record = rsp("getCorpInitConfig", "<functionId>" + id + "</functionId>").getChild("Record");
		assertEquals("T_CFG二", record.getChildText("functionTitle"));
		assertEquals("run", record.getChildText("actorMethod"));
		assertEquals("9", record.getChildText("sortno"));

		execute("insert into sys_corp_init_log values (?, 'T_CFG', 'SUCC', null, null, now())", id);
		assertEquals("200", rsp("delCorpInitConfig", "<paramp>" + id + "</paramp>").getChildText("retCode"));
		assertNull(queryValue("select function_id from sys_init_function where function_id = ?", id));
		assertNull(queryValue("select function_id from sys_corp_init_log where function_id = ?", id));
	}
}
