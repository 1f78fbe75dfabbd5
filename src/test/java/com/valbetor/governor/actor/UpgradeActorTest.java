package com.valbetor.governor.actor;

import static org.junit.Assert.assertEquals;

import com.valbetor.governor.GovernorTest;
import com.valbetor.jraf.util.Crypto;

import java.math.BigInteger;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.jdom.Element;
import org.junit.Test;

public class UpgradeActorTest extends GovernorTest {

	private static final String ACTOR = UpgradeActor.class.getName();

	/** 统计新DES与MD5密码数；转换只给DES密码加盐 */
	@Test
	public void countsPasswordsAndConvertsDesToSaltedMd5() throws Exception {
		execute("delete from pcmc_user where usercode like 'T_UPG%'");
		Element before = counts();
		Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
		des.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec("CHANGEME".getBytes())));
		String desPwd = String.format("%016x", new BigInteger(1, des.doFinal("pw123".getBytes("UTF-8"))));
		String md5Pwd = Crypto.encodeMD5("other");
		execute("insert into pcmc_user(usercode, username, userpwd) values ('T_UPG_DES', 'des', ?), ('T_UPG_MD5', 'md5', ?)",
				desPwd, md5Pwd);

		Element after = counts();
		for (String name : new String[] { "allCount", "desCount", "md5Count" }) {
			int added = name.equals("allCount") ? 2 : 1;
			assertEquals(name, Integer.parseInt(before.getChildText(name)) + added, Integer.parseInt(after.getChildText(name)));
		}

		Element rsp = callActor(ACTOR, "convertPwd2MD5", "").getRootElement().getChild("RspData");
		assertEquals("200", rsp.getChildText("retCode"));
		assertEquals(Crypto.jrafEncodeMD5Salt("T_UPG_DES", Crypto.encodeMD5("pw123")),
				queryValue("select userpwd from pcmc_user where usercode = 'T_UPG_DES'"));
		assertEquals(md5Pwd, queryValue("select userpwd from pcmc_user where usercode = 'T_UPG_MD5'"));
	}

	private static Element counts() throws Exception {
		return callActor(ACTOR, "getUserPwdCount", "").getRootElement().getChild("RspData").getChild("Record");
	}
}
