package com.valbetor.governor.corp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valbetor.governor.GovernorTest;
import com.valbetor.governor.corp.actor.CorpActor;
import com.valbetor.jraf.services.BimisFile;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.jdom.Element;
import org.junit.Test;

public class CorpActorTest extends GovernorTest {

	private static final String ACTOR = CorpActor.class.getName();

	private static Element call(String method, String reqData) throws Exception {
		return callActor(ACTOR, method, reqData).getRootElement().getChild("RspData");
	}

	private static String logo(int size) throws Exception {
		byte[] bytes = new byte[size];
		Arrays.fill(bytes, (byte) 7);
		return "fileid=\"" + BimisFile.store(new ByteArrayInputStream(bytes)) + "\"";
	}

	private static String codes(Element rsp) {
		StringBuilder sb = new StringBuilder();
		for (Object r : rsp.getChildren("Record")) {
			sb.append(((Element) r).getChildText("corpCode")).append(' ');
		}
		return sb.toString();
	}

	/** 带logo保存，列表，下拉列表，详情写出logo，停用，删除 */
	@Test
	public void corporationLifecycle() throws Exception {
		call("delCorp", "<paramp>T_CORP1</paramp>");
		Element rsp = call("saveOrUpdateCorp", "<corpCode>T_CORP1</corpCode><corpName>测试法人一</corpName><disable>1</disable>"
				+ "<corpLoginlogo " + logo(66000) + "/><corpIndexlogo " + logo(10) + "/>");
		assertEquals("200", rsp.getChildText("retCode"));
		assertEquals("测试法人一", queryValue("select areaname from pcmc_corp_area where corpcode = 'T_CORP1'"));

		rsp = call("queryCorpList", "<corpCode>T_CORP1</corpCode><corpName>测试</corpName>");
		assertEquals("T_CORP1 ", codes(rsp));
		assertTrue(rsp.getChild("Record").getChildText("corpCreatetime").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("1", rsp.getChild("PageInfo").getChildText("RecordCount"));
		assertTrue(codes(call("selectCorpList", "")).contains("T_CORP1 "));
		assertEquals("0", call("checkCorpUnique", "<corpCode>T_CORP1</corpCode>").getChildText("isUnique"));
		assertEquals("1", call("checkCorpUnique", "<corpCode>T_CORP_NONE</corpCode>").getChildText("isUnique"));

		Element record = call("getCorp", "<corpCode>T_CORP1</corpCode>").getChild("Record");
		assertEquals("\\corpImages\\T_CORP1\\loginlogo.jpg", record.getChildText("corpLoginlogo"));
		assertEquals(66000, new File(root, "corpImages/T_CORP1/loginlogo.jpg").length());
		assertArrayEquals(new byte[] { 7, 7, 7, 7, 7, 7, 7, 7, 7, 7 },
				Files.readAllBytes(new File(root, "corpImages/T_CORP1/indexlogo.jpg").toPath()));

		assertEquals("200", call("updateCorp", "<paramp>T_CORP1</paramp>").getChildText("retCode"));
		assertEquals("0", queryValue("select disable from pcmc_corp where corpcode = 'T_CORP1'"));
		assertEquals("0", queryValue("select disable from pcmc_corp_area where corpcode = 'T_CORP1'"));
		assertFalse(codes(call("selectCorpList", "")).contains("T_CORP1 "));

		assertEquals("200", call("delCorp", "<paramp>T_CORP1</paramp>").getChildText("retCode"));
		assertNull(queryValue("select corpcode from pcmc_corp where corpcode = 'T_CORP1'"));
		assertNull(queryValue("select corpcode from pcmc_corp_area where corpcode = 'T_CORP1'"));
	}

	/** 编码已存在则更新该法人；logo超过65K则拒绝且不写入 */
	@Test
	public void duplicateCodeUpdatesAndLargeLogoIsRefused() throws Exception {
		call("delCorp", "<paramp>T_CORP2</paramp><paramp>T_CORP3</paramp>");
		call("saveOrUpdateCorp", "<corpCode>T_CORP2</corpCode><corpName>旧名</corpName><disable>1</disable>");
		assertEquals("200", call("saveOrUpdateCorp", "<corpCode>T_CORP2</corpCode><corpName>新名</corpName><disable>1</disable>")
				.getChildText("retCode"));
		assertEquals("1", queryValue("select count(*) from pcmc_corp where corpcode = 'T_CORP2'"));
		assertEquals("新名", queryValue("select corpname from pcmc_corp where corpcode = 'T_CORP2'"));
		assertEquals("新名", queryValue("select areaname from pcmc_corp_area where corpcode = 'T_CORP2'"));

		Element rsp = call("saveOrUpdateCorp", "<corpCode>T_CORP3</corpCode><corpName>大图</corpName><disable>1</disable>"
				+ "<corpLoginlogo " + logo(66 * 1024) + "/>");
		assertEquals("300", rsp.getChildText("retCode"));
		assertEquals("图片大小不能超过65k", rsp.getChildText("retMessage"));
		assertNull(queryValue("select corpcode from pcmc_corp where corpcode = 'T_CORP3'"));
	}
}
