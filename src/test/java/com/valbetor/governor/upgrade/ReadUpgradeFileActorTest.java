package com.valbetor.governor.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valbetor.governor.GovernorTest;
import com.valbetor.governor.upgrade.actor.ReadUpgradeFileActor;
import com.valbetor.governor.upgrade.util.UpgradeTask;
import com.valbetor.jraf.services.BimisFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.tools.ToolProvider;

import org.jdom.Element;
import org.junit.After;
import org.junit.Test;

public class ReadUpgradeFileActorTest extends GovernorTest {

	private static final String TASK = "com.valbetor.governor.upgrade.UpgradeTask_9_22";

	@After
	public void resetVersion() throws Exception {
		execute("update bdss_base_vrsn set vrsion = '1.0' where subcod = 'governor'");
	}

	/** 执行升级包中当前版本的任务，版本前移并报告执行结果 */
	@Test
	public void runsThePackagesTaskAndMovesTheVersionOn() throws Exception {
		execute("update bdss_base_vrsn set vrsion = '9.22' where subcod = 'governor'");
		assertEquals("子系统'governor'的'UpgradeTask_9_22'类的测试升级功能done", upgrade("9.22", "T22.crs"));
		assertEquals("9.23", queryValue("select vrsion from bdss_base_vrsn where subcod = 'governor'"));
		assertEquals("9.22", queryValue("select group_concat(v) from t_upg_22"));
	}

	/** 子系统其他版本的升级包被拒绝，不执行任何任务 */
	@Test
	public void refusesAPackageForAnotherVersion() throws Exception {
		execute("update bdss_base_vrsn set vrsion = '9.22' where subcod = 'governor'");
		assertEquals("版本不符合或者拷贝升级文件失败", upgrade("9.21", "T22B.crs"));
		assertEquals("9.22", queryValue("select vrsion from bdss_base_vrsn where subcod = 'governor'"));
	}

	/** 带目录的包名只取文件名，解密到updateFile中；无法解密的包报错 */
	@Test
	public void keepsThePackageInUpdateFileAndReportsAFailure() throws Exception {
		upgrade("9.21", "../T22C.crs");
		assertTrue(new File(root, "updateFile/T22C.zip").exists());
		long id = BimisFile.store(new ByteArrayInputStream(new byte[] { 1, 2, 3 }));
		Element head = callActor(ReadUpgradeFileActor.class.getName(), "doUpgradeSCR",
				"<filename fileid=\"" + id + "\" name=\"T22D.crs\"/>").getRootElement().getChild("Head");
		assertEquals("1", head.getChildText("ErrorNo"));
	}

	/** 上传DES加密的升级包(autoUpdate.xml及任务jar)，返回报告的消息 */
	private static String upgrade(String subVer, String name) throws Exception {
		String xml = "<sunCRS><upgradeJar>t22.jar</upgradeJar><updateSys sysName=\"governor\" subVer=\"" + subVer + "\">"
				+ "<updateTask taskClass=\"" + TASK + "\" taskDesc=\"测试升级\"/></updateSys></sunCRS>";
		byte[] jar = jar(TASK, "package com.valbetor.governor.upgrade;\n"
				+ "import com.valbetor.governor.upgrade.bean.UpgradeMsg;\n"
				+ "public class UpgradeTask_9_22 implements com.valbetor.governor.upgrade.util.UpgradeTask {\n"
				+ "  public UpgradeMsg doUpgrade(java.sql.Connection c, com.valbetor.governor.util.DBType t) throws Exception {\n"
				+ "    c.createStatement().execute(\"create table if not exists t_upg_22 (v varchar(64))\");\n"
				+ "    c.createStatement().execute(\"insert into t_upg_22 select vrsion from bdss_base_vrsn where subcod = 'governor'\");\n"
				+ "    UpgradeMsg m = new UpgradeMsg();\n"
				+ "    m.getUpgradeMsg().add(\"done\");\n"
				+ "    m.getErrorMsg().add(null);\n"
				+ "    return m;\n"
				+ "  }\n"
				+ "  public String getNewVersion() { return \"9.23\"; }\n"
				+ "}\n");
		Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
		des.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec("VbGovUpg".getBytes("UTF-8"))));
		byte[] pkg = des.doFinal(zip("autoUpdate.xml", xml.getBytes("UTF-8"), "t22.jar", jar));
		long id = BimisFile.store(new ByteArrayInputStream(pkg));
		Element rsp = callActor(ReadUpgradeFileActor.class.getName(), "doUpgradeSCR",
				"<filename fileid=\"" + id + "\" name=\"" + name + "\"/>").getRootElement();
		assertEquals("0", rsp.getChild("Head").getChildText("ErrorNo"));
		return rsp.getChild("RspData").getChild("Record").getChildText("msg");
	}

	/** 由源码编译出的类打成的jar */
	static byte[] jar(String className, String source) throws Exception {
		File dir = Files.createTempDirectory("t-upgrade").toFile();
		File src = new File(dir, className.substring(className.lastIndexOf('.') + 1) + ".java");
		Files.write(src.toPath(), source.getBytes("UTF-8"));
		String classes = new File(UpgradeTask.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-encoding", "UTF-8",
				"-cp", classes, "-d", dir.getPath(), src.getPath()));
		String entry = className.replace('.', '/') + ".class";
		return zip(entry, Files.readAllBytes(new File(dir, entry).toPath()));
	}

	/** 由各条目(名称, 字节, 名称, 字节, ...)打成的zip */
	static byte[] zip(Object... entries) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (int i = 0; i < entries.length; i += 2) {
				zip.putNextEntry(new ZipEntry((String) entries[i]));
				zip.write((byte[]) entries[i + 1]);
			}
		}
		return bytes.toByteArray();
	}
}
