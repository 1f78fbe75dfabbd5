package com.valbetor.governor.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valbetor.governor.GovernorTest;
import com.valbetor.governor.upgrade.actor.UpgradeActor;
import com.valbetor.jraf.services.BimisFile;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.jdom.Element;
import org.junit.Test;

public class UpgradeActorTest extends GovernorTest {

	private static final String ACTOR = UpgradeActor.class.getName();

	/** 热部署将jar放入WEB-INF/lib，文件覆盖web根并备份旧文件；回滚恢复 */
	@Test
	public void deploysThePackageAndRollsItBack() throws Exception {
		File page = new File(root, "governor/t23/page.jsp");
		page.getParentFile().mkdirs();
		Files.write(page.toPath(), "old".getBytes("UTF-8"));
		new File(root, "WEB-INF/lib").mkdirs(); // 解包的WAR中有此目录，源web根中没有
		byte[] jar = ReadUpgradeFileActorTest.jar("com.valbetor.t23.Hello", "package com.valbetor.t23; public class Hello {}");
		long id = BimisFile.store(new ByteArrayInputStream(ReadUpgradeFileActorTest.zip("t23.jar", jar,
				"governor/t23/page.jsp", "new".getBytes("UTF-8"))));

		Element head = callActor(ACTOR, "doUpgrade", "<filename fileid=\"" + id + "\" name=\"T23.zip\"/>").getRootElement().getChild("Head");
		assertEquals("0", head.getChildText("ErrorNo"));
		assertArrayEquals(jar, Files.readAllBytes(new File(root, "WEB-INF/lib/t23.jar").toPath()));
		assertEquals("new", read(page));
		assertEquals("old", read(new File(root, "WEB-INF/upgradeDir/T23-backup/governor/t23/page.jsp")));

		head = callActor(ACTOR, "rollBackUpgrade", "<filena>T23.zip</filena>").getRootElement().getChild("Head");
		assertEquals("0", head.getChildText("ErrorNo"));
		assertEquals("old", read(page));
	}

	/** 带目录的包名只取文件名，在upgradeDir中解包与回滚；新目录中的文件照写 */
	@Test
	public void keepsPackagesInUpgradeDir() throws Exception {
		File page = new File(root, "governor/t23c/page.jsp");
		page.getParentFile().mkdirs();
		Files.write(page.toPath(), "old".getBytes("UTF-8"));
		long id = BimisFile.store(new ByteArrayInputStream(ReadUpgradeFileActorTest.zip("governor/t23c/page.jsp",
				"new".getBytes("UTF-8"), "governor/t23n/add.jsp", "add".getBytes("UTF-8"))));
		callActor(ACTOR, "doUpgrade", "<filename fileid=\"" + id + "\" name=\"../T23C.zip\"/>");
		assertTrue(new File(root, "WEB-INF/upgradeDir/T23C.zip").exists());
		assertEquals("add", read(new File(root, "governor/t23n/add.jsp")));
		callActor(ACTOR, "rollBackUpgrade", "<filena>../T23C.zip</filena>");
		assertEquals("old", read(page));
	}

	/** 升级历史按最新在前返回，带分页信息 */
	@Test
	@SuppressWarnings("unchecked")
	public void answersTheHistoryNewestFirst() throws Exception {
		execute("delete from bdss_upgr_hist where upgrid like 'T23%'");
		execute("insert into bdss_upgr_hist(upgrid, filena, subcod, vrsion, upgrst, acctdt, usercd) values"
				+ " ('T23_OLD', 'a.zip', 'governor', '9.1', '1', '2098-01-01 10:00:00', 't_user'),"
				+ " ('T23_NEW', 'b.zip', 'governor', '9.2', '1', '2099-01-01 10:00:00', 't_user')");

		Element rsp = callActor(ACTOR, "getUpgrHist", "").getRootElement().getChild("RspData");
		List<Element> records = rsp.getChildren("Record");
		assertEquals("T23_NEW", records.get(0).getChildText("upgrid"));
		assertEquals("2099-01-01 10:00:00", records.get(0).getChildText("acctdt"));
		assertEquals("b.zip", records.get(0).getChildText("filena"));
		assertEquals("T23_OLD", records.get(1).getChildText("upgrid"));
		assertEquals(queryValue("select count(*) from bdss_upgr_hist"), rsp.getChild("PageInfo").getChildText("RecordCount"));
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}
}
