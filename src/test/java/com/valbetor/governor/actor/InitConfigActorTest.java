package com.valbetor.governor.actor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valbetor.governor.GovernorTest;
import com.valbetor.jraf.services.BimisFile;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.jdom.Document;
import org.jdom.Element;
import org.junit.Test;

public class InitConfigActorTest extends GovernorTest {

	private static final String ACTOR = InitConfigActor.class.getName();

	private static Document call(String method, String reqData) throws Exception {
		return callActor(ACTOR, method, reqData);
	}

	private static Element rsp(String method, String reqData) throws Exception {
		return call(method, reqData).getRootElement().getChild("RspData");
	}

	/** suncrs_config.properties的首次登录标志 */
	@Test
	public void isFirstLoginAnswersTheStoredFlag() throws Exception {
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(new File(root, "WEB-INF/valbetor/suncrs_config.properties"))) {
			p.load(in);
		}
		assertEquals(p.getProperty("isFirstLogin"), rsp("isFirstLogin", "").getChild("Record").getChildText("firstlogin"));
	}

	/** 银行logo的重复校验，上传到common/images/banklogo，列表 */
	@Test
	public void bankLogoCheckUploadAndList() throws Exception {
		File logo = new File(root, "common/images/banklogo/t_bank.png");
		logo.delete();
		String check = "<path>C:\\pics\\t_bank.png</path>";
		assertEquals("0", rsp("checkBankpics", check).getChild("Record").getChildText("msg"));

		byte[] bytes = { 1, 2, 3, 4 };
		long id = BimisFile.store(new ByteArrayInputStream(bytes));
		Element head = call("upload", "<filename fileid=\"" + id + "\" name=\"t_bank.png\"/>").getRootElement().getChild("Head");
		assertEquals("0", head.getChildText("ErrorNo"));
		assertArrayEquals(bytes, Files.readAllBytes(logo.toPath()));

		assertEquals("您上传的图片已存在，是否替换并覆盖？", rsp("checkBankpics", check).getChild("Record").getChildText("msg"));
		StringBuilder names = new StringBuilder();
		for (Object r : rsp("getBankLogoFilePath", "").getChildren("Record")) {
			names.append(((Element) r).getChildText("bankpics")).append(' ');
		}
		assertTrue(names.toString(), names.toString().contains("t_bank.png ") && names.toString().contains("blank.png "));
	}

	/** 带目录的文件名只取文件名存入logo目录；上传失败时报错 */
	@Test
	public void bankLogoUploadKeepsToItsFolderAndReportsFailure() throws Exception {
		long id = BimisFile.store(new ByteArrayInputStream(new byte[] { 5 }));
		call("upload", "<filename fileid=\"" + id + "\" name=\"../t_dir.png\"/>");
		assertTrue(new File(root, "common/images/banklogo/t_dir.png").delete());
		Element head = call("upload", "<filename fileid=\"x\" name=\"t_bad.png\"/>").getRootElement().getChild("Head");
		assertEquals("1", head.getChildText("ErrorNo"));
	}

	/** seq_block与各表最大id比对，按列表修复及手工修复 */
	@Test
	public void seqBlockCheckAndRepair() throws Exception {
		execute("delete from seq_block where name in ('pcmc_dept', 't_no_table')");
		int max = Integer.parseInt(queryValue("select max(deptid) from pcmc_dept"));
		execute("insert into seq_block(name, idx, colname) values ('pcmc_dept', ?, 'deptid'), ('t_no_table', 1, 'id')", max);
		assertEquals("0 " + max, seqBlock("pcmc_dept"));
		assertEquals("-1 表不存在", seqBlock("t_no_table"));
		assertEquals("-1 ", seqBlock("sys_sql_execute_log"));

		assertEquals("200", rsp("updateSeqblock", "<amendinfo>pcmc_dept:" + max + "</amendinfo>").getChildText("retCode"));
		assertEquals(String.valueOf(max + 1), queryValue("select idx from seq_block where name = 'pcmc_dept'"));
		assertEquals("1 " + max, seqBlock("pcmc_dept"));

		assertEquals("yes", rsp("manualUpdateSeqblock", "<idx>500</idx><tableName>pcmc_dept</tableName>").getChildText("flag"));
		assertEquals("500", queryValue("select idx from seq_block where name = 'pcmc_dept'"));
		assertEquals("no", rsp("manualUpdateSeqblock", "<idx>5a</idx><tableName>pcmc_dept</tableName>").getChildText("flag"));
		assertEquals("500", queryValue("select idx from seq_block where name = 'pcmc_dept'"));
		execute("delete from seq_block where name in ('pcmc_dept', 't_no_table')");
	}

	/** seq_block中该名称行的"cresult maxvalue" */
	private static String seqBlock(String name) throws Exception {
		for (Object o : rsp("getSeqBlockList", "").getChildren("Record")) {
			Element r = (Element) o;
			if (name.equals(r.getChildText("name"))) {
				return r.getChildText("cresult") + " " + r.getChildText("maxvalue");
			}
		}
		return null;
	}
}
